/*
 * Holds one signed-in account: a nested User record, two token strings, and the JSON text the
 * record was parsed from. parse2Bean renames the top-level "user" key to "userInfo" so fastjson
 * can fill the userInfo field by name, and keeps that rewritten text as original_data. getShowName
 * picks a display label from the nested User, trying email first, then telephone, then nickname.
 */
package com.pelnemex.lightpdf.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private User userInfo;
    private String api_token;
    private String identity_token;

    private String original_data;//用户信息原始数据

    public static UserInfo parse2Bean(String userInfo) {
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        try {
            // Every occurrence of "user": in the text is renamed, including one inside a nested
            // object, so an inner key with exactly that name also becomes "userInfo".
            String json = userInfo.replace("\"user\":", "\"userInfo\":");

            // Any exception from parsing or from the next line is caught below, and the method
            // returns null, the same result as for empty input.
            UserInfo ret = JSON.parseObject(json, UserInfo.class);
            ret.setOriginal_data(json);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getApi_token() {
        return api_token;
    }

    public String getIdentity_token() {
        return identity_token;
    }

    public String getOriginal_data() {
        return original_data;
    }

    /**
     * Returns the first non-empty value among email, telephone and nickname. For example, an empty
     * email and telephone "555" gives "555". The result is "" when there is no nested User or all
     * three values are empty.
     */
    public String getShowName() {
        if (null != userInfo) {
            String value = userInfo.getEmail();
            if (!TextUtils.isEmpty(value)) return value;
            value = userInfo.getTelephone();
            if (!TextUtils.isEmpty(value)) return value;
            value = userInfo.getNickname();
            if (!TextUtils.isEmpty(value)) return value;
        }
        return "";
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setIdentity_token(String identity_token) {
        this.identity_token = identity_token;
    }

    public void setOriginal_data(String original_data) {
        this.original_data = original_data;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

}
