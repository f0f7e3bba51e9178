/*
 * Loads bitmaps into ImageViews through an LRU memory cache sized in bytes and a background decode
 * queue. loadBitmap tags the view with its key, then either posts a cached bitmap to a main-thread
 * handler or queues a decode task; addTask and pollTask share the queue under the instance lock. A
 * HandlerThread takes one task per message, passes it to a fixed thread pool and then takes a
 * semaphore permit, which the task returns when it ends. Decoded bitmaps are cached and posted to
 * the main thread, which sets them only if the view's tag still equals the key.
 */
package com.pelnemex.lightpdf.ui.frame;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class SimpleImageLoader {

    /**
     * 队列的调度方式
     *
     */
    public enum Type {
        /**
         * FIFO serves the oldest request first and LIFO the newest: with A, B and C queued, LIFO
         * runs C, then B, then A.
         */
        FIFO, LIFO
    }


    /**
     * 解码图片的回调接口
     */
    public interface BitmapDecoder {

        /**
         * 需要调用者复写，将需要显示的bitmap返回
         */
        Bitmap decode(String path, int maxWidth, int maxHeight);
    }


    private static SimpleImageLoader instance;

    /**
     * 图片加载的线程。所有任务在此线程内获取信号量和提交到执行任务的线程池中
     */
    private HandlerThread loaderThread;
    /**
     * 线程池
     */
    private ExecutorService executor;
    /**
     * 任务队列
     */
    private LinkedList<Runnable> taskQueue;
    /**
     * 后台轮询线程Handler
     */
    private Handler taskHandler;
    /**
     * 默认的队列调取方式
     */
    private Type type = Type.LIFO;

    private Handler uiHandler;
    private LruCache<String,Bitmap> memoryCache;
    /**
     * Holds threadCount permits; the loader thread takes one per dispatched task.
     */
    private volatile Semaphore semaphore;


    private SimpleImageLoader(int threadCount, Type type){
        init(threadCount, type);
        uiHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                BitmapHolder holder = (BitmapHolder) msg.obj;
                ImageView imageView = holder.imageView;
                Bitmap bitmap = holder.bitmap;
                // A view reused for another key has a new tag by now, so the stale bitmap is
                // dropped instead of covering the newer image.
                if(holder.tag.equals(imageView.getTag())){
                    imageView.setImageBitmap(bitmap);
                }

            }
        };
    }

    @Override
    protected void finalize() throws Throwable {
        if(null != loaderThread){
            // Quitting the looper ends the loader thread, which would otherwise keep waiting for
            // messages.
            loaderThread.quit();
        }
        super.finalize();
    }

    /**
     * 加载图片的初始化
     */
    private void init(int threadCount, Type type){

        // 线程
        loaderThread = new HandlerThread("ImageLoader");
        loaderThread.start();
        // 任务分发中心
        taskHandler = new Handler(loaderThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                // 分发
                Runnable r = pollTask();
                // After submitting, the loader thread blocks until a permit is free. With one
                // thread, the first dispatch takes the only permit, and the second submits its
                // task and then waits in acquire until the first task releases. Later requests
                // stay in the queue, where LIFO order still applies.
                if(null != r){
                    executor.execute(r);
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                    }
                }

            }
        };
        // 获取最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The limit is in bytes, like sizeOf: a 256 MB heap limit gives 16 MB, room for four
        // 1000×1000 ARGB_8888 bitmaps of 4,000,000 bytes each.
        int memory = maxMemory / 16;
        // 分配缓存
        memoryCache = new LruCache<String,Bitmap>(memory){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        // 任务线程池
        executor = Executors.newFixedThreadPool(threadCount);
        // 信号量
        semaphore = new Semaphore(threadCount);
        // 初始化队列
        taskQueue = new LinkedList<>();
        // 队列调度的方式
        this.type = (null == type)? Type.LIFO : type;

    }

    public static SimpleImageLoader getInstance(){
        if(null == instance){
            synchronized (SimpleImageLoader.class){
                if(null == instance){
                    instance = new SimpleImageLoader(1, Type.LIFO);
                }
            }
        }
        return instance;
    }

    /**
     * 单例获得该实例对象
     */
    public static SimpleImageLoader initInstance(int threadCount, Type type){
        // The arguments apply only when no instance exists yet; a null type becomes LIFO in init.
        if(null == instance) {
            synchronized (SimpleImageLoader.class){
                if(null == instance) {
                    instance = new SimpleImageLoader(threadCount, type);
                }
            }
        }
        return instance;
    }


    /**
     * 从队列中取出一个任务
     */
    private synchronized Runnable pollTask(){
        // Synchronized with addTask because callers add from their own threads while the loader
        // thread polls; an empty queue gives null and that message is skipped.
        if(taskQueue.size() > 0){
            if(type == Type.FIFO){
                return taskQueue.removeFirst();
            }else if(type == Type.LIFO){
                return taskQueue.removeLast();
            }
        }
        return null;
    }

    public void loadBitmap(final String key, final ImageView imageView, final BitmapDecoder decoder){

        // The tag is set first so that both the cache path and a later decode are checked against
        // the newest key for this view; a null key misses the cache and is queued.
        imageView.setTag(key);

        Bitmap bitmap = getBitmapFromCache(key);
        if(bitmap != null){
            BitmapHolder holder = new BitmapHolder();
            holder.bitmap = bitmap;
            holder.imageView = imageView;
            holder.tag = key;
            Message message = Message.obtain();
            message.obj = holder;
            // A cache hit is still posted, so the image is set on a later pass of the main loop,
            // not inside this call.
            uiHandler.sendMessage(message);
        }else {

            addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on a pool thread; the computed size is the maximum the decoder is
                        // asked for.
                        ImageSize imageSize = computeSize(imageView);

                        int width = imageSize.width;
                        int height = imageSize.height;

                        Bitmap bitmap = null;

                        if (decoder != null) {
                            bitmap = decoder.decode(key, width, height);
                        }

                        // A decode whose view has since been rebound is neither cached nor shown.
                        Object tag = imageView.getTag();
                        if (bitmap != null && key.equals(tag)) {
                            addBitmapToCache(key, bitmap);
                            BitmapHolder holder = new BitmapHolder();
                            holder.bitmap = bitmap;
                            holder.imageView = imageView;
                            holder.tag = key;
                            Message message = Message.obtain();
                            message.obj = holder;
                            uiHandler.sendMessage(message);
                        }
                    } finally {
                        // The permit is released on every path, a failed decode too, or the
                        // dispatcher would stay blocked.
                        semaphore.release();
                    }
                }
            });
        }
    }

    private synchronized void addTask(Runnable r){
        taskQueue.add(r);
        taskHandler.sendEmptyMessage(0x110);
    }

    /**
     * 获取Bitmap需要使用的屏幕区域
     */
    private ImageSize computeSize(ImageView imageView){

        ImageSize imageSize = new ImageSize();

        DisplayMetrics outMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // Width falls back in turn to the view's max width read by reflection, then to the screen
        // width: a MATCH_PARENT width (-1) with no max width set ends at the screen width.
        int width = lp.width;
        if(width == ViewGroup.LayoutParams.WRAP_CONTENT)
            width = 0;

        if(width <= 0){
            width = lp.width;
        }

        if(width <= 0){
            width = getFieldValueByReflection(imageView, "mMaxWidth");
        }

        if(width <= 0){
            width = outMetrics.widthPixels;
        }

        int height = lp.height;
        if(height == ViewGroup.LayoutParams.WRAP_CONTENT)
            height = 0;

        if(height <= 0){
            height = lp.height;
        }

        if(height <= 0){
            height = getFieldValueByReflection(imageView, "mMaxHeight");
        }
        if(height <= 0){
            height = outMetrics.heightPixels;
        }

        imageSize.width = width;
        imageSize.height = height;

        return imageSize;
    }

    private Bitmap getBitmapFromCache(String key){
        if(key == null){
            return null;
        }
        return memoryCache.get(key);
    }

    private void addBitmapToCache(String key, Bitmap bitmap){
        // An existing entry for the key is kept, and the new bitmap is not cached.
        if(getBitmapFromCache(key) == null){
            if(bitmap != null)
                memoryCache.put(key, bitmap);
        }
    }

    private static int getFieldValueByReflection(Object object, String fieldName){
        Field field;
        int value = 0;
        try {
            // Any failure yields 0, as does any value not above 0 and below Integer.MAX_VALUE, so
            // the caller moves to its next fallback.
            field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(object);
            if(fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
                try
                {
                    Log.e("TAG", value + "");
                }
                catch (Exception e)
                {
                }
            }

        } catch (Exception e) {
        }
        return value;
    }

    private class ImageSize{
        int width ;
        int height;
    }

    /**
     * Carries a result to the main handler with the key it was decoded for, for the tag check
     * there.
     */
    private class BitmapHolder{
        Bitmap bitmap;
        ImageView imageView;
        String tag;
    }
}
