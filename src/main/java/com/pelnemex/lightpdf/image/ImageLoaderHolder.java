/*
 * Holds one app-wide set of image-loading settings. These are two display option sets that differ
 * only in their placeholder image, and bitmap decoders for local thumbnails and for URLs. Each
 * decoder first looks for a cached file under StorageUtil.cachePath, computed from the source and
 * the requested size. On a miss it decodes the source and writes the result to that file on a
 * background thread, so a later request reads the file instead. Network URLs that fail are
 * remembered in failedHashes and skipped afterwards.
 */
package com.pelnemex.lightpdf.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.common.executor.BackgroundExecutor;
import app.common.lib.image.ImageUtils;

import com.pelnemex.common.storage.FileUtils;
import com.pelnemex.lightpdf.GlobalApplication;
import com.pelnemex.lightpdf.storage.StorageUtil;
import com.pelnemex.lightpdf.ui.frame.SimpleImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.paroz.barnert.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装的图片加载
 * 远程图片与本地图片
 */
public class ImageLoaderHolder {

    private static class SingletonHolder {
        /**
         * Created when getInstance is first called, through the holder-class idiom, using the
         * application context.
         */
        public static final ImageLoaderHolder instance = new ImageLoaderHolder(GlobalApplication.getContext());
    }

    public static ImageLoaderHolder getInstance() {
        return SingletonHolder.instance;
    }

    public DisplayImageOptions getJpgOptions() {
        return jpgOptions;
    }

    public DisplayImageOptions getPhotoOptions() {
        return photoOptions;
    }

    private DisplayImageOptions photoOptions;
    private DisplayImageOptions jpgOptions;

    private SimpleImageLoader.BitmapDecoder thumbLoader;
    private SimpleImageLoader.BitmapDecoder urlLoader;


    public SimpleImageLoader.BitmapDecoder getThumbLoader() {
        return thumbLoader;
    }


    private ImageLoaderHolder(Context context) {
        SimpleImageLoader.BitmapDecoder photoLoader = new SimpleImageLoader.BitmapDecoder() {
            @Override
            public Bitmap decode(String path, int width, int height) {
                String ccd = FileUtils.getCachedImagePath(path, width, height, StorageUtil.cachePath, true);
                Bitmap bitmap;
                if (!new File(ccd).exists()) {
                    bitmap = ImageUtils.decodePhoto(path, width, width);
                    if (bitmap != null) {
                        cacheBitmap(bitmap, ccd, 100);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(ccd, null);
                }
                return bitmap;
            }
        };

        DisplayImageOptions.Builder photoBuilder = new DisplayImageOptions.Builder();
        // One placeholder serves for loading, for an empty URI and for failure. RGB_565 uses 2
        // bytes per pixel instead of 4, halving memory. IN_SAMPLE_INT downsamples by an integer
        // factor.
        photoBuilder.showImageOnLoading(R.mipmap.photo_df)
                .showImageForEmptyUri(R.mipmap.photo_df)
                .showImageOnFail(R.mipmap.photo_df)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
        photoOptions = photoBuilder.build();

        DisplayImageOptions.Builder jpgBuilder = new DisplayImageOptions.Builder();
        // Same settings as the photo options except for the placeholder icon.
        jpgBuilder.showImageOnLoading(R.mipmap.ic_jpg)
                .showImageForEmptyUri(R.mipmap.ic_jpg)
                .showImageOnFail(R.mipmap.ic_jpg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
        jpgOptions = jpgBuilder.build();


        thumbLoader = new SimpleImageLoader.BitmapDecoder() {
            @Override
            public Bitmap decode(String path, int width, int height) {
                // The cache path is computed from the source path and the requested width and
                // height.
                String ccd = FileUtils.getCachedImagePath(path, width, height, StorageUtil.cachePath, true);

                Bitmap bitmap;
                if (!new File(ccd).exists()) {
                    bitmap = ImageUtils.decodeThumb(path, width, height);
                    if (bitmap != null) {
                        // Saving runs asynchronously, so the bitmap is returned before the file
                        // exists, and a quick repeat request may decode the source again.
                        cacheBitmap(bitmap, ccd, 100);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(ccd, null);
                }

                return bitmap;
            }
        };

        urlLoader = new SimpleImageLoader.BitmapDecoder() {
            @Override
            public Bitmap decode(String url, int width, int height) {
                // A null or empty URL returns null without touching the cache or the failure list.
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                Bitmap bitmap = null;
                String ccd = FileUtils.getCachedImagePath(url, width, height, StorageUtil.cachePath, true);

                if (!new File(ccd).exists()) {
                    // Failures are keyed by the URL's hashCode. Once an entry is recorded, this
                    // branch skips the load and returns null for as long as the entry stays in the
                    // list.
                    Integer hashOfUrl = url.hashCode();
                    if (!failedHashes.contains(hashOfUrl)) {
                        bitmap = ImageUtils.decodeUrl(url, width, height);
                        // 网络图片加载失败后不再重试
                        if (bitmap == null && URLUtil.isNetworkUrl(url)) {
                            failedHashes.add(hashOfUrl);
                        }
                    }
                    if (bitmap != null) {
                        // Images from URLs are cached at quality 50, below the 100 used for
                        // thumbnails.
                        cacheBitmap(bitmap, ccd, 50);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(ccd, null);
                }

                return bitmap;
            }
        };
    }

    private void cacheBitmap(final Bitmap bitmap, final String path, final int quality) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The check runs on the worker thread because the bitmap may be recycled between
                // scheduling and saving. In that case nothing is written.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                ImageUtils.saveBitmap(bitmap, path, quality);
            }
        });
    }

    public SimpleImageLoader.BitmapDecoder getUrlLoader() {
        return urlLoader;
    }

    /**
     * A public, static list shared by every caller. It grows by one entry for each distinct
     * failing network URL, and nothing shown here removes entries.
     */
    public static final List<Integer> failedHashes = new ArrayList<>();
}
