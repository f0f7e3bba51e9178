package com.pelnemex.lightpdf.c;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import app.common.executor.BackgroundExecutor;
import app.common.lib.image.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载器
 */
public class ImageLoaderManager {

    private static class SingletonHolder {
        public static final ImageLoaderManager instance = new ImageLoaderManager();
    }

    public static ImageLoaderManager getInstance() {
        return SingletonHolder.instance;
    }

    private Context context;
    private File cacheDir;

    private b.e.a.a.a.c.a_2 nameGenerator;

    private ImageLoaderManager() {
        // Shared by the disk cache and by the decoder's cache-file naming, so both name files the
        // same way.
        nameGenerator = com.nostra13.universalimageloader.core.a_2.b();
    }

    /**
     * Call once before loading images. context must be set before the decoder is built below,
     * because its constructor reads it. If context were null, the lookup would fail inside the try
     * and lowRamDevice would stay true.
     */
    public void init(Context ctx) {
        this.context = ctx;
        this.cacheDir = b.e.a.b.e.a(context);

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(ctx);
        // 480 by 800 is also the size that isTargetSize and isLargerThanTarget compare with.
        configBuilder.memoryCacheExtraOptions(480, 800);
        configBuilder.diskCacheExtraOptions(480, 800, null);
        configBuilder.a(3);
        configBuilder.b(3);
        configBuilder.tasksProcessingOrder(QueueProcessingType.FIFO);
        configBuilder.b();
        // One eighth of the maximum heap in bytes; a 256 MB heap gives 33554432.
        configBuilder.a(new b.e.a.a.b.b.b_2((int) (Runtime.getRuntime().maxMemory() / 8)));
        configBuilder.imageDownloader(new BaseImageDownloader(ctx));
        configBuilder.imageDecoder(new LowMemoryLimitedCache(false));

        // If the directory or the cache cannot be created, the error goes to b.e.a.b.c.a and the
        // loader starts without this disk cache.
        try {
            File diskCacheDir = b.e.a.b.e.c(ctx);
            // Cap is 80 MB, or 83886080 bytes.
            RemoteOnlyDiskCache diskCache = new RemoteOnlyDiskCache(diskCacheDir, nameGenerator, 80L * 1024 * 1024);
            configBuilder.a(diskCache);
        } catch (IOException e) {
            b.e.a.b.c.a(e);
        }

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configBuilder.a());
    }

    /**
     * 磁盘缓存，本地文件不写入缓存
     */
    private class RemoteOnlyDiskCache extends b.e.a.a.a.b.c.b_2 {
        public RemoteOnlyDiskCache(File cacheDir, b.e.a.a.a.c.a_2 fileNameGenerator, long cacheMaxSizeBytes) throws IOException {
            super(cacheDir, fileNameGenerator, cacheMaxSizeBytes);
        }

        /**
         * FILE-scheme URIs are reported as not saved and are never written; other schemes go to
         * the parent.
         */
        @Override
        public boolean a(String imageUri, InputStream imageStream, b.e.a.b.b_2.a_2 listener) throws IOException {
            switch (ImageDownloader.Scheme.ofUri(imageUri)) {
                case FILE: // 过滤本地文件不能缓存
                    return false;
                default:
                    return super.a(imageUri, imageStream, listener);
            }
        }
    }

    /**
     * 图片解码器，本地图片按目标尺寸采样解码并缓存解码结果，低内存时降采样
     */
    private class LowMemoryLimitedCache extends BaseImageDecoder {
        /**
         * Starts true, so below API 19, or when the query throws, every sampled decode uses half
         * the target size.
         */
        private boolean lowRamDevice = true;

        public LowMemoryLimitedCache(boolean strongReferenceCache) {
            super(strongReferenceCache);
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= 19) {
                    lowRamDevice = manager.isLowRamDevice();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Threshold is 3145728 bytes. freeMemory counts only the heap already allocated, so this
         * can be true while the heap can still grow.
         */
        private boolean isMemoryLow() {
            if (Runtime.getRuntime().freeMemory() < (3 * 1024 * 1024)) {//3M
                return true;
            }
            return false;
        }

        private boolean isLowRamDevice() {
            return lowRamDevice;
        }

        private boolean hasValidSize(ImageSize targetSize) {
            if ((targetSize.b() == 0) || (targetSize.b() == 0)) {
                return false;
            }
            return true;
        }

        private boolean isTargetSize(ImageSize targetSize) {
            if ((targetSize.b() == 480) && ((targetSize.a() == 800))) {
                return true;
            }
            return false;
        }

        /**
         * True if either side exceeds 480 by 800, for example 480 by 1024.
         */
        private boolean isLargerThanTarget(ImageSize targetSize) {
            if ((targetSize.b() > 480) || (targetSize.a() > 800)) {
                return true;
            }
            return false;
        }

        /**
         * Only FILE-scheme originals decoded with IN_SAMPLE_INT, with a size passing hasValidSize
         * and not exactly 480 by 800, use the sampled cache. Everything else, and any null result,
         * goes to the parent decoder.
         */
        @Override
        public Bitmap decode(ImageDecodingInfo info) throws IOException {
            //获得的是handled uri
            String url = info.f();
            String originalUri = info.g();
            Log.d("decode", "imageUri:" + url);
            Log.d("decode", "originalImageUri:" + originalUri);

            switch (ImageDownloader.Scheme.ofUri(originalUri)) {
                case FILE: {
                    //先查找缓存是否有解码好的图片
                    ImageSize targetSize = info.h();
                    if (info.e() == ImageScaleType.IN_SAMPLE_INT //只有采样才采用这个方式
                            && hasValidSize(targetSize) && !isTargetSize(targetSize)) {
                        String cacheKey = b.e.a.b.d.a(originalUri, targetSize);
                        String fileName = nameGenerator.a(cacheKey);
                        File cacheFile = new File(cacheDir, fileName);

                        Bitmap retImage;
                        if (cacheFile.exists()) {
                            retImage = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), null);
                        } else {//对要求尺寸的图片进行解码
                            String filePath = ImageDownloader.Scheme.FILE.crop(originalUri);

                            if(isLowRamDevice()) { //低内存设备降采样
                                // Halves the target; b() 1080 and a() 1920 become 540 and 960.
                                retImage = ImageUtils.decodeSampled(filePath, targetSize.b() / 2, targetSize.a() / 2);
                            } else {
                                if (isMemoryLow() && isLargerThanTarget(targetSize)) { //内存不足且尺寸大于目标尺寸，则也降采样
                                    retImage = ImageUtils.decodeSampled(filePath, targetSize.b() / 2, targetSize.a() / 2);
                                } else {//否则采样到目标尺寸
                                    retImage = ImageUtils.decodeSampled(filePath, targetSize.b(), targetSize.a());
                                }
                            }

                            // The file is written later on a background thread at quality 80,
                            // under the key of the requested size. A halved decode therefore stays
                            // cached under that key and is reused even when memory is fine. A
                            // decode that runs before the write finishes decodes again.
                            if(null != retImage) {
                                //后台保存解码结果到缓存
                                final Bitmap preValue = retImage;
                                BackgroundExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtils.saveBitmap(preValue, cacheFile.getAbsolutePath(), 80);
                                    }
                                });
                            }
                        }

                        if (null != retImage) {
                            return retImage;
                        }
                    }
                }
                break;
                default:
                    break;
            }

            // Parent decoder exceptions are logged and null is returned.
            try {
                return super.decode(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
