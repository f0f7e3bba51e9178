/*
 * A singleton holding the current user. It loads from the "UserInfo.cache" file at construction,
 * rewrites that file on every change, and notifies observers when setCurrentUser is asked to and
 * on every clearUser call. After a set or a clear, the stored list holds exactly one or zero
 * users. On load, the first cached entry becomes current.
 */
package com.pelnemex.lightpdf.c;

import android.content.Context;

import com.pelnemex.common.storage.FileStorage;
import com.pelnemex.lightpdf.GlobalApplication;
import com.pelnemex.lightpdf.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 用户管理器，当用户信息变更时通知相关界面进行更新显示
 */
public class UserInfoManager extends Observable{
    private static class SingletonHolder {
        public static final UserInfoManager instance = new UserInfoManager();
    }

    public static UserInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    private List<UserInfo> users = new ArrayList<>();
    private UserInfo currentUser = null;
    private Context context;

    /**
     * context is assigned only here, so saveToCache works because the constructor always calls
     * this method first.
     */
    private void loadFromCache(){
        context = GlobalApplication.getInstance();
        // This is an unchecked cast: whatever list the file holds is treated as a list of
        // UserInfo.
        List<UserInfo> temp = (List<UserInfo>) FileStorage.loadList(context, "UserInfo.cache");
        if(temp != null && temp.size() > 0){
            users.addAll(temp);
            currentUser = temp.get(0);
        }
    }

    private boolean saveToCache(){
        return FileStorage.saveList(context, users, "UserInfo.cache");
    }

    /**
     * A null user changes nothing and is not saved, but observers are still notified when isNotify
     * is true.
     */
    public void setCurrentUser(UserInfo currentUser, boolean isNotify) {
        if(currentUser != null) { //保存信息到缓存
            UserInfoManager.this.users.clear();
            UserInfoManager.this.users.add(currentUser);
            UserInfoManager.this.currentUser = currentUser;
            saveToCache();
        }

        if(isNotify) { //更新界面
            setChanged();
            // No argument is passed, so observers receive null and must read the new state from
            // getCurrentUser.
            notifyObservers();
        }
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    private UserInfoManager() {
        loadFromCache();
    }

    /**
     * Writes an empty list to the cache file and always notifies observers.
     */
    public void clearUser() {
        UserInfoManager.this.users.clear();
        UserInfoManager.this.currentUser = null;
        saveToCache();

        setChanged();
        notifyObservers();
    }
}
