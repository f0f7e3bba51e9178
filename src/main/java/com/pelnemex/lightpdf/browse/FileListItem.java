/*
 * Shows one file as a list row with its name, formatted size, modification date and a thumbnail or
 * type icon. A radio icon's width is animated between 0 and its natural width when select mode
 * changes. initView measures that width once and keeps the radio's LayoutParams. bind compares the
 * requested mode with the expanded flag, so an animation starts only when the mode actually
 * changes. Thumbnails use the same tag-based skip as the grid cell, with the JPG display options
 * and without cancelling pending tasks.
 */
package com.pelnemex.lightpdf.browse;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.time.DateFormatter;
import app.base.ui.util.ViewUtil;
import app.ui.base.BaseView;

import com.pelnemex.lightpdf.file.FileIconMapper;
import com.pelnemex.lightpdf.file.FileTypeDetector;
import com.pelnemex.lightpdf.image.ImageLoaderHolder;
import com.pelnemex.lightpdf.util.FileSizeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.FileBase;

public class FileListItem<T extends FileBase> extends BaseView {

    public ImageView radioIcon, iconView;
    public TextView nameView, dateView, sizeView;
    /**
     * Cached host activity, needed by FileSizeFormatter to format the size text.
     */
    private Activity activity;

    /**
     * The radio icon's own LayoutParams instance. Each animation frame changes its width and
     * passes it back through setLayoutParams so the row lays itself out again.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Natural width of the radio icon, measured once in initView. It is the end value of the
     * expand animation and the start value of the collapse.
     */
    private int radioWidth;
    /**
     * Starts true to match a freshly inflated row, where the radio has its full width. The first
     * bind with selectMode false therefore animates it down to 0.
     */
    private boolean expanded = true;

    @Override
    public void initView() {
        super.initView();
        activity = getHostActivity();
        radioIcon = (ImageView) findView(R.id.iv_radio);
        iconView = (ImageView) findView(R.id.iv_item_icon);
        nameView = (TextView) findView(R.id.tv_item_name);
        dateView = (TextView) findView(R.id.tv_item_date);
        sizeView = (TextView) findView(R.id.tv_item_size);
        // Measured explicitly here so radioWidth is known before the row has been laid out.
        ViewUtil.measureView(radioIcon);
        radioWidth = radioIcon.getMeasuredWidth();
        layoutParams = radioIcon.getLayoutParams();
        // Collapses the radio icon right away, without animation, whenever the row is not in the
        // expanded state.
        if (!expanded) {
            layoutParams.width = 0;
            radioIcon.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_file;
    }

    public void bind(T model, boolean selectMode) {

        // Expands from 0 to radioWidth over 200 ms with a decelerating curve. expanded is flipped
        // before the animation starts, so another bind in the same mode does not start a second
        // animation.
        if (selectMode && !expanded) {
            expanded = true;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, radioWidth).setDuration(200);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.width = ((int) animation.getAnimatedValue());
                    radioIcon.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.start();
        } else if (!selectMode && expanded) {
            expanded = false;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(radioWidth, 0).setDuration(200);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.width = ((int) animation.getAnimatedValue());
                    radioIcon.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.start();
        }

        nameView.setText(model.mShowName);
        sizeView.setText(FileSizeFormatter.formatFileSize(activity, model.mSize));
        // mModifiedDate is in seconds. Multiplying by 1000L keeps the product in long, so
        // 1700000000 s becomes 1700000000000 ms without int overflow.
        dateView.setText(DateFormatter.formatDate(model.mModifiedDate * 1000L));

        String path = model.mPath;
        // A null or empty path shows the static icon and stores that empty value as the tag, so
        // the next real file URI always differs and gets loaded.
        if (TextUtils.isEmpty(path)) {
            setFallbackIcon(iconView, model);
            iconView.setTag(path);
            return;
        }

        // [Thumb] load thumbnail for file
        String uri = ImageDownloader.Scheme.FILE.wrap(model.mPath);
        // The tag holds the last requested URI, so rebinding the same file leaves the current
        // image or icon in place.
        if (!uri.equals((String) iconView.getTag())) {
            int type = FileTypeDetector.getFileType(model.mPath);
            if (FileTypeDetector.isImageType(type)) {
                ImageLoader.getInstance().displayImage(uri, iconView, ImageLoaderHolder.getInstance().getJpgOptions(), null);
            } else {
                setFallbackIcon(iconView, model);
            }
            iconView.setTag(uri);
        }
    }

    /**
     * Image types fall back to ic_photo and all other types to FileIconMapper.getIconRes, which
     * are different drawables from the grid cell's.
     */
    private void setFallbackIcon(ImageView view, T model) {
        int type = FileTypeDetector.getFileType(model.mPath);
        if (FileTypeDetector.isImageType(type)) {
            view.setImageResource(R.mipmap.ic_photo);
        } else {
            view.setImageResource(FileIconMapper.getIconRes(type));
        }
    }

    public void setChecked(boolean checked) {
        radioIcon.setSelected(checked);
    }

}
