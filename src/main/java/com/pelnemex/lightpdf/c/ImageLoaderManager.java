/*
 * Configures the Universal Image Loader singleton once through init(Context), which must run
 * before images are loaded. The decoder is built inside init and reads context and cacheDir, so
 * init also sets those fields. Two inner classes customize the loader. RemoteOnlyDiskCache keeps
 * only non-file URIs in an 80 MB LRU disk cache. LowMemoryLimitedCache decodes local files itself
 * at the requested size, halving that size on low-RAM devices or when little heap is free, and
 * writes each result to cacheDir as a file for later reuse. One nameGenerator names both the
 * disk-cache entries and those decoded-image files.
 */
package com.pelnemex.lightpdf.c;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import app.common.executor.BackgroundExecutor;
import app.common.lib.image.ImageUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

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

    /**
     * Both fields stay null until init runs, and the decoder depends on both.
     */
    private Context context;
    private File cacheDir;

    /**
     * Created in the constructor, so the decoder's cache-file names and the disk cache's entry
     * names come from the same generator.
     */
    private FileNameGenerator nameGenerator;

    private ImageLoaderManager() {
        nameGenerator = DefaultConfigurationFactory.createFileNameGenerator();
    }

    public void init(Context ctx) {
        this.context = ctx;
        // Decoded local images are written here. This is a different directory from the individual
        // cache directory given to the disk cache below.
        this.cacheDir = StorageUtils.getCacheDirectory(context);

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(ctx);
        // 480x800 also appears in the decoder, which treats a target of exactly that size as the
        // default and leaves it to the base decoder.
        configBuilder.memoryCacheExtraOptions(480, 800);
        configBuilder.diskCacheExtraOptions(480, 800, null);
        configBuilder.threadPoolSize(3);
        configBuilder.threadPriority(3);
        configBuilder.tasksProcessingOrder(QueueProcessingType.FIFO);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        // The memory cache gets one eighth of the maximum heap. For example, a 256 MB heap gives
        // 32 MB.
        configBuilder.memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)));
        configBuilder.imageDownloader(new BaseImageDownloader(ctx));
        // This must come after context is assigned, because the decoder's constructor calls
        // context.getSystemService.
        configBuilder.imageDecoder(new LowMemoryLimitedCache(false));

        // If the directory or the cache cannot be created, the error goes to L.e and the
        // loader starts without this disk cache.
        try {
            File diskCacheDir = StorageUtils.getIndividualCacheDirectory(ctx);
            // 80L * 1024 * 1024 = 83,886,080 bytes is the total size limit for this LRU disk
            // cache.
            RemoteOnlyDiskCache diskCache = new RemoteOnlyDiskCache(diskCacheDir, nameGenerator, 80L * 1024 * 1024);
            configBuilder.diskCache(diskCache);
        } catch (IOException e) {
            L.e(e);
        }

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configBuilder.build());
    }

    /**
     * 磁盘缓存，本地文件不写入缓存
     */
    private class RemoteOnlyDiskCache extends LruDiskCache {
        public RemoteOnlyDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSizeBytes) throws IOException {
            super(cacheDir, fileNameGenerator, cacheMaxSizeBytes);
        }

        @Override
        public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
            switch (ImageDownloader.Scheme.ofUri(imageUri)) {
                case FILE: // 过滤本地文件不能缓存
                    return false;
                default:
                    return super.save(imageUri, imageStream, listener);
            }
        }
    }

    /**
     * 图片解码器，本地图片按目标尺寸采样解码并缓存解码结果，低内存时降采样
     */
    private class LowMemoryLimitedCache extends BaseImageDecoder {
        /**
         * Starts as true and stays true before KitKat or if the lookup throws, so those devices
         * always decode at half size.
         */
        private boolean lowRamDevice = true;

        public LowMemoryLimitedCache(boolean loggingEnabled) {
            super(loggingEnabled);
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lowRamDevice = manager.isLowRamDevice();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean isMemoryLow() {
            // freeMemory counts only unused space in the heap already allocated, not the maximum
            // heap. Less than 3 MB (3,145,728 bytes) counts as low.
            if (Runtime.getRuntime().freeMemory() < (3 * 1024 * 1024)) {//3M
                return true;
            }
            return false;
        }

        private boolean isLowRamDevice() {
            return lowRamDevice;
        }

        private boolean hasValidSize(ImageSize targetSize) {
            // A zero width or height means no usable target, so the base decoder handles the
            // image.
            if ((targetSize.getWidth() == 0) || (targetSize.getHeight() == 0)) {
                return false;
            }
            return true;
        }

        private boolean isTargetSize(ImageSize targetSize) {
            if ((targetSize.getWidth() == 480) && ((targetSize.getHeight() == 800))) {
                return true;
            }
            return false;
        }

        private boolean isLargerThanTarget(ImageSize targetSize) {
            if ((targetSize.getWidth() > 480) || (targetSize.getHeight() > 800)) {
                return true;
            }
            return false;
        }

        /**
         * The custom path runs only for file URIs with IN_SAMPLE_INT scaling and a non-zero target
         * that is not exactly 480x800. Every other case, and a null result from the custom path,
         * falls to super.decode. An exception from super.decode is printed and null is returned.
         */
        @Override
        public Bitmap decode(ImageDecodingInfo info) throws IOException {
            //获得的是handled uri
            String url = info.getImageUri();
            String originalUri = info.getOriginalImageUri();
            Log.d("decode", "imageUri:" + url);
            Log.d("decode", "originalImageUri:" + originalUri);

            switch (ImageDownloader.Scheme.ofUri(originalUri)) {
                case FILE: {
                    //先查找缓存是否有解码好的图片
                    ImageSize targetSize = info.getTargetSize();
                    if (info.getImageScaleType() == ImageScaleType.IN_SAMPLE_INT //只有采样才采用这个方式
                            && hasValidSize(targetSize) && !isTargetSize(targetSize)) {
                        // The key combines the URI and the target size, so each requested size of
                        // the same file gets its own cache file.
                        String cacheKey = MemoryCacheUtils.generateKey(originalUri, targetSize);
                        String fileName = nameGenerator.generate(cacheKey);
                        File cacheFile = new File(cacheDir, fileName);

                        Bitmap retImage;
                        if (cacheFile.exists()) {
                            // If the cached file cannot be decoded, the result is null and the
                            // image goes to super.decode without re-reading the source file.
                            retImage = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), null);
                        } else {//对要求尺寸的图片进行解码
                            String filePath = ImageDownloader.Scheme.FILE.crop(originalUri);

                            if(isLowRamDevice()) { //低内存设备降采样
                                // Halves the target; width 1080 and height 1920 become 540 and 960.
                                retImage = ImageUtils.decodeSampled(filePath, targetSize.getWidth() / 2, targetSize.getHeight() / 2);
                            } else {
                                // On other devices the size is halved only when both conditions
                                // hold. For example, a 720x1280 target with 2 MB free is decoded
                                // at 360x640.
                                if (isMemoryLow() && isLargerThanTarget(targetSize)) { //内存不足且尺寸大于目标尺寸，则也降采样
                                    retImage = ImageUtils.decodeSampled(filePath, targetSize.getWidth() / 2, targetSize.getHeight() / 2);
                                } else {//否则采样到目标尺寸
                                    retImage = ImageUtils.decodeSampled(filePath, targetSize.getWidth(), targetSize.getHeight());
                                }
                            }

                            if(null != retImage) {
                                //后台保存解码结果到缓存
                                final Bitmap preValue = retImage;
                                // The file is written later at quality 80. A second decode of the
                                // same image before the write finishes finds no file and decodes
                                // the source again.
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
                // The FILE case also ends here when it produced no bitmap, so it falls through to
                // the base decoder.
                break;
                default:
                    break;
            }

            try {
                return super.decode(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
