/*
 * A singleton that pages image rows from the media store through one shared ImageDaoImpl.
 * queryImages builds a filter on the path column by image extension, asks for 300 rows
 * newest-modified first starting at the given offset, removes rows whose file no longer exists,
 * and asks MediaScanner to rescan those paths.
 */
package com.pelnemex.lightpdf.c;

import android.content.Context;

import com.pelnemex.common.storage.MediaScanner;
import com.pelnemex.lightpdf.file.FileTypeDetector;
import com.melvovan.odbc.dao.impl.ImageDaoImpl;
import com.melvovan.odbc.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体库图片查询
 */
public class ImageRepository {

    private static class SingletonHolder {
        public static final ImageRepository instance = new ImageRepository();
    }

    public static ImageRepository getInstance() {
        return SingletonHolder.instance;
    }

    private ImageDaoImpl imageDao = null;

    private ImageRepository() {
    }

    /**
     * The DAO is built on the first call with the given storage flag. Later calls reuse it and
     * only switch storage, so the context from the first call is the one kept.
     */
    private ImageDaoImpl getDao(Context context, boolean external) {
        if (imageDao == null) {
            imageDao = new ImageDaoImpl(context, external);
        } else {
            imageDao.selectStorage(external);
        }
        return imageDao;
    }

    /**
     * 分页查询媒体库中的图片，按修改时间从大到小，每次最多300条；
     * 已不存在的文件从结果中移除并重新扫描
     */
    public List<ImageModel> queryImages(Context context, int pageSize, int viewType) {
        String selection = null;
        // viewType 10 and 11 produce the same filter. Any other value leaves selection null, so
        // rows of every type are returned.
        if (viewType == 10) {
            //过滤图片
            selection = buildPathSelection(FileTypeDetector.IMAGE_EXTENSIONS);
        } else if(viewType == 11){
            selection = buildPathSelection(FileTypeDetector.IMAGE_EXTENSIONS);
        }

        // pageSize is used as the row offset. For example, 600 gives "date_modified desc limit 300
        // offset 600", the third page of 300.
        String sortOrder1 = "date_modified desc limit " + 300 + " offset %s";
        String sortOrder = sortOrder1.replace("%s", pageSize + "");

        ImageDaoImpl dao = getDao(context, false);
        List<ImageModel> list = dao.queryList(null, selection, null, sortOrder);

        if (list != null && list.size() != 0) {
            List<ImageModel> newList = new ArrayList<>();
            List<String> pathList = new ArrayList<>();
            for (ImageModel it : list) {
                // Rows flagged as missing are collected, and removeAll then drops them from the
                // returned list using their equals.
                if (!it.bExist) {
                    newList.add(it);
                    pathList.add(it.mPath);
                }
            }
            if (newList.size() > 0) {
                list.removeAll(newList);
                MediaScanner.scanFiles(context, pathList.toArray(new String[pathList.size()]), true);
            }
        }
        return list;
    }

    /**
     * For {".jpg", ".png"} this returns "(_data LIKE ('%.jpg') COLLATE NOCASE OR _data LIKE
     * ('%.png') COLLATE NOCASE)". Extensions are placed directly into the SQL text. A null or
     * empty array returns null.
     */
    public String buildPathSelection(String[] exts) {
        if (exts == null || exts.length == 0) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        for (int i = 0; i < exts.length; i++) {
            selection.append("_data")
                    .append(" LIKE ('%" + exts[i] + "') COLLATE NOCASE");
            if (i != exts.length - 1) {
                selection.append(" OR ");
            }
        }
        selection.append(")");
        return selection.toString();
    }
}
