/*
 * Shows one file as a grid cell: its display name, an optional "new" tag, a selection radio icon,
 * and either an image thumbnail or a file-type icon. initView must run before bind or setChecked,
 * because it looks up the views they use. bind sets visibility and text, then hands off to
 * loadImage. loadImage keeps the last requested file URI in the icon view's tag, so binding the
 * same file again does not restart a load. Image-type files go to ImageLoader, while other files
 * and models without a path get a static icon from setFallbackIcon.
 */
package com.pelnemex.lightpdf.browse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.base.BaseView;

import com.pelnemex.lightpdf.file.FileIconMapper;
import com.pelnemex.lightpdf.file.FileTypeDetector;
import com.pelnemex.lightpdf.image.ImageLoaderHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.FileBase;

public class FileGridItem<T extends FileBase> extends BaseView {

    public ImageView iconView, radioIcon;
    public TextView nameView, newTag;

    /**
     * Only flips the radio icon's selected state, so the checked look comes from the selected
     * state of its drawable.
     */
    public void setChecked(boolean checked) {
        radioIcon.setSelected(checked);
    }

    @Override
    public void initView() {
        super.initView();
        RelativeLayout layout = (RelativeLayout) findView(R.id.ll_item_layout);
        iconView = (ImageView) findView(R.id.iv_icon);
        newTag = (TextView) findView(R.id.tv_new);
        radioIcon = (ImageView) findView(R.id.iv_radio);
        nameView = (TextView) findView(R.id.tv_name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.grid_item_file;
    }

    /**
     * position only decides whether a pending image task is cancelled first. isNewFile alone
     * controls the "new" tag, and selectMode alone controls the radio icon.
     */
    public void bind(Context context, int position, T model, boolean selectMode, boolean isNewFile) {
        if (selectMode) {
            radioIcon.setVisibility(View.VISIBLE);
        } else {
            radioIcon.setVisibility(View.GONE);
        }

        newTag.setVisibility(isNewFile ? View.VISIBLE : View.GONE);

        nameView.setText(model.mShowName);

        loadImage(position, iconView, model);
    }

    private void loadImage(int position, ImageView imageView, T model) {
        // Binding at position 0 skips this cancel, and every other position cancels before the tag
        // is checked.
        if (position != 0) {
            // cancel any pending load on this view
            ImageLoader.getInstance().cancelDisplayTask(imageView);
        }

        String path = model.mPath;
        if (TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            setFallbackIcon(imageView, model);
            imageView.setTag(path);
            return;
        }

        // [Thumb] load thumbnail for file
        String uri = ImageDownloader.Scheme.FILE.wrap(model.mPath);
        // Rebinding the same file, for example the same /sdcard/a.jpg after a scroll, finds its
        // URI already in the tag and keeps whatever the view shows.
        if (!uri.equals((String) imageView.getTag())) {
            int type = FileTypeDetector.getFileType(model.mPath);
            if (FileTypeDetector.isImageType(type)) {
                ImageLoader.getInstance().displayImage(uri, imageView, ImageLoaderHolder.getInstance().getPhotoOptions(), null);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                setFallbackIcon(imageView, model);
            }
            // The tag is recorded for non-image files too, so binding the same document again also
            // skips detecting the type and resetting the icon.
            imageView.setTag(uri);
        }
    }

    /**
     * Image types get the generic photo placeholder. Other types use FileIconMapper.getAltIconRes,
     * unlike the list row, which uses getIconRes.
     */
    private void setFallbackIcon(ImageView view, T model) {
        int type = FileTypeDetector.getFileType(model.mPath);
        if (FileTypeDetector.isImageType(type)) {
            view.setImageResource(R.mipmap.photo_df);
        } else {
            view.setImageResource(FileIconMapper.getAltIconRes(type));
        }
    }

}
