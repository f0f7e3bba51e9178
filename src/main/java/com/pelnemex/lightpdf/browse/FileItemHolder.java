/*
 * Binds one file or folder entry to a list row: its name, size or child count, modified date, a
 * type icon or thumbnail, and a selection radio whose width can animate in and out. bind fills the
 * name, then updateDetails picks the file type, fills size and date, sizes the radio and loads the
 * icon. Folder counts are computed on BackgroundExecutor and posted back through MainHandler, and
 * the date view's tag tells a late result whether the row still shows that folder. The icon view's
 * tag records the last loaded path, so a rebind to the same path does not reload it.
 */
package com.pelnemex.lightpdf.browse;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.BaseView;
import app.base.ui.util.ViewUtil;
import app.common.MainHandler;
import app.common.executor.BackgroundExecutor;
import app.common.util.time.DateFormatter;
import com.pelnemex.lightpdf.file.FileIconMapper;
import com.pelnemex.lightpdf.file.FileTypeDetector;
import com.pelnemex.lightpdf.image.ImageLoaderHolder;
import com.pelnemex.lightpdf.util.FileSizeFormatter;
import com.pelnemex.lightpdf.ui.frame.SimpleImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.io.FilenameFilter;

public class FileItemHolder<T extends FileBase> extends BaseView {
    public ImageView radioView;
    public ImageView iconView;
    public TextView nameView;
    public TextView dateView;
    public TextView sizeView;
    Activity activity;
    /**
     * Natural width of the radio, measured once in init; the animations run between 0 and this
     * value.
     */
    private int radioWidth;
    private ViewGroup.LayoutParams radioLayoutParams;
    /**
     * Last item bound with a non-empty path; updateDetails compares against it to avoid recounting
     * a folder that is bound again.
     */
    private T currentItem;
    /**
     * Tracks whether the radio was last shown, so animateRadioWidth animates only on a change and
     * otherwise sets the width directly.
     */
    private boolean radioExpanded = false;

    // Accepts only non-hidden entries
    public static FilenameFilter visibleFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File file, String name) {
            // A leading dot marks an entry as hidden, so ".nomedia" is rejected; empty names are
            // rejected too.
            return !TextUtils.isEmpty(name) && !name.startsWith(".");
        }
    };

    @Override
    public void init() {
        super.init();
        activity = getActivity();
        radioView = (ImageView) findView(R.id.iv_radio);
        iconView = (ImageView) findView(R.id.iv_item_icon);
        nameView = (TextView) findView(R.id.tv_item_name);
        dateView = (TextView) findView(R.id.tv_item_date);
        sizeView = (TextView) findView(R.id.tv_item_size);
        // The natural width is captured before the width is forced to 0, so rows start with the
        // radio hidden while the animation still knows its full size.
        ViewUtil.measureView(radioView);
        radioWidth = radioView.getMeasuredWidth();
        radioLayoutParams = radioView.getLayoutParams();
        radioLayoutParams.width = 0;
        radioView.setLayoutParams(radioLayoutParams);
    }

    public void bind(T fileModel, boolean showRadio) {
        nameView.setText(fileModel.mShowName);
        // An empty path gets the unknown icon and a null icon tag, so the next bind with a real
        // path always loads; currentItem is left unchanged.
        if (TextUtils.isEmpty(fileModel.mPath)) {
            iconView.setImageResource(R.mipmap.ic_unknown);
            iconView.setTag(null);
            return;
        }
        updateDetails((FileModel) fileModel, showRadio);
        // Set after updateDetails so that method can still compare against the previously bound
        // item.
        currentItem = fileModel;
    }

    public void setRadioSelected(boolean selected) {
        radioView.setSelected(selected);
    }

    private void animateRadioWidth(boolean showRadio, int fileType) {
        // Folders never show the radio and collapse without animation; radioExpanded is left as it
        // was.
        if (fileType == 1) {
            radioLayoutParams.width = 0;
            radioView.setLayoutParams(radioLayoutParams);
        } else if (showRadio && !radioExpanded) {
            radioExpanded = true;
            // Grows from 0 to radioWidth over 200 ms, reapplying the layout params on each frame
            // so the row lays out again.
            ValueAnimator durationAnimator = ValueAnimator.ofInt(0, radioWidth).setDuration(200L);
            durationAnimator.setInterpolator(new DecelerateInterpolator());
            durationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    radioLayoutParams.width = (Integer) valueAnimator.getAnimatedValue();
                    radioView.setLayoutParams(radioLayoutParams);
                }
            });
            durationAnimator.start();
        } else if (!showRadio && radioExpanded) {
            radioExpanded = false;
            ValueAnimator durationAnimator = ValueAnimator.ofInt(radioWidth, 0).setDuration(200L);
            durationAnimator.setInterpolator(new DecelerateInterpolator());
            durationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    radioLayoutParams.width = (Integer) valueAnimator.getAnimatedValue();
                    radioView.setLayoutParams(radioLayoutParams);
                }
            });
            durationAnimator.start();
        } else if (showRadio) {
            radioLayoutParams.width = radioWidth;
            radioView.setLayoutParams(radioLayoutParams);
        } else {
            radioLayoutParams.width = 0;
            radioView.setLayoutParams(radioLayoutParams);
        }
    }

    private void updateDetails(FileModel fileModel, boolean showRadio) {
        sizeView.setText(FileSizeFormatter.formatFileSize(activity, fileModel.mSize));
        File file = new File(fileModel.mPath);
        int fileType = FileTypeDetector.getFileType(file);
        if (fileType == 1) {
            sizeView.setVisibility(View.INVISIBLE);
            // Relies on FileModel.equals; a row rebound to the same folder keeps its count instead
            // of resetting it to 0.
            if (!fileModel.equals(currentItem)) {
                loadFolderCount(dateView, file);
            }
        } else {
            // mModifiedDate is in seconds and is scaled to milliseconds, e.g. 60 becomes 60000.
            dateView.setText(DateFormatter.formatDate(fileModel.mModifiedDate * 1000L));
            sizeView.setVisibility(View.VISIBLE);
        }
        animateRadioWidth(showRadio, fileType);
        loadThumbnail(iconView, fileModel.mPath, fileType);
    }

    private void setIconByType(ImageView imageView, int fileType) {
        imageView.setImageResource(FileIconMapper.getIconRes(fileType));
    }

    private void loadThumbnail(ImageView imageView, String path, int fileType) {
        if (FileTypeDetector.isImageType(fileType)) {
            path = ImageDownloader.Scheme.FILE.wrap(path);
        }
        if (TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            setIconByType(imageView, fileType);
            imageView.setTag(path);
            return;
        }
        // The tag holds the path last loaded into this view
        String tag = (String) imageView.getTag();
        // The same path as last time leaves the view untouched, which avoids flicker when a row is
        // rebound.
        if (!path.equals(tag)) {
            // Cancel any pending ImageLoader task on this view first, so a load started for the
            // previous item cannot land here; one for this same path keeps running.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            if (FileTypeDetector.isImageType(fileType)) {
                ImageLoader.getInstance().displayImage(path, imageView, ImageLoaderHolder.getInstance().getJpgOptions(), null);
            } else if (fileType == 4) {
                // The type icon shows as a placeholder until SimpleImageLoader delivers a bitmap.
                setIconByType(imageView, fileType);
                SimpleImageLoader.getInstance().loadBitmap(path, imageView, ImageLoaderHolder.getInstance().getThumbLoader());
            } else if (fileType == 3) {
                setIconByType(imageView, fileType);
                SimpleImageLoader.getInstance().loadBitmap(path, imageView, ImageLoaderHolder.getInstance().getUrlLoader());
            } else {
                setIconByType(imageView, fileType);
            }
            imageView.setTag(path);
        }
    }

    private void loadFolderCount(TextView textView, File file) {
        textView.setText(activity.getString(R.string.category_count, String.valueOf(0)));
        // The tag is this exact File instance, and CountUpdateTask compares by reference, so any
        // later call on this view, even for the same folder, makes earlier tasks skip their
        // update.
        textView.setTag(file);
        BackgroundExecutor.getExecutor().execute(new FolderCountTask(this, file, textView));
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_folder;
    }

    class FolderCountTask implements Runnable {
        final FileItemHolder holder;
        final File folder;
        final TextView view;

        FolderCountTask(FileItemHolder holder, File folder, TextView view) {
            this.holder = holder;
            this.folder = folder;
            this.view = view;
        }

        @Override
        public void run() {
            // A null list, e.g. when the folder can't be read, counts as 0.
            String[] list = folder.list(visibleFileFilter);
            int length = list == null ? 0 : list.length;
            // Posted to the main thread, since the TextView may only be changed there.
            MainHandler.getHandler().post(new CountUpdateTask(this, length));
        }

        class CountUpdateTask implements Runnable {
            final FolderCountTask task;
            final int count;

            CountUpdateTask(FolderCountTask task, int count) {
                this.task = task;
                this.count = count;
            }

            @Override
            public void run() {
                File file = (File) task.view.getTag();
                // Skip if the view has since been rebound to another folder
                if (!task.holder.isDetached() && task.folder == file) {
                    task.view.setText(task.holder.activity.getString(R.string.category_count, String.valueOf(count)));
                }
            }
        }
    }
}
