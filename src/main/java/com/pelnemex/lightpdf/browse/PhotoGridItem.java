/*
 * Shows one photo as a grid cell: a thumbnail, a radio icon that is visible only in select mode,
 * and a fog overlay that bind always hides. initView must run before bind or setChecked, since it
 * looks up all three views. bind stores the last requested file URI in the thumbnail's tag and
 * skips the ImageLoader call when the same file is bound again. An item without a path gets the
 * placeholder image and no load.
 */
package com.pelnemex.lightpdf.browse;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.ui.base.BaseView;

import com.pelnemex.lightpdf.image.ImageLoaderHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.paroz.barnert.R;
import com.melvovan.odbc.model.FileBase;

public class PhotoGridItem extends BaseView {

    public View fogLayer;
    public ImageView gridIcon, radioIcon;

    @Override
    public int getLayoutId() {
        return R.layout.grid_item_photo;
    }

    public void bind(FileBase item, boolean selectMode) {
        if (selectMode) {
            radioIcon.setVisibility(View.VISIBLE);
        } else {
            radioIcon.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE, so the overlay keeps its place in the layout while hidden.
        fogLayer.setVisibility(View.INVISIBLE);

        String uri = ImageDownloader.Scheme.FILE.wrap(item.mPath);
        // A null or empty path shows the photo placeholder and returns before the tag check, so
        // the tag keeps whatever URI it held before.
        if (TextUtils.isEmpty(item.mPath)) {
            gridIcon.setImageResource(R.mipmap.photo_df);
            return;
        }

        // Only a URI that differs from the tag starts a load, so rebinding the same photo while
        // scrolling does not request it again.
        if (!uri.equals((String) gridIcon.getTag())) {
            // [Pic] load thumbnail for file
            ImageLoader.getInstance().displayImage(uri, gridIcon, ImageLoaderHolder.getInstance().getPhotoOptions(), null);
            gridIcon.setTag(uri);
        }
    }

    /**
     * Reflects the checked state through the radio drawable's selected state.
     */
    public void setChecked(boolean checked) {
        radioIcon.setSelected(checked);
    }

    @Override
    public void initView() {
        super.initView();
        gridIcon = (ImageView) findView(R.id.grid_icon);
        radioIcon = (ImageView) findView(R.id.iv_radio);
        fogLayer = findView(R.id.rl_fog_layer);
    }
}
