/*
 * Builds a breadcrumb row of path items. setPath clears the row and adds a root item, an optional
 * base label item, then one item per segment below the base. Each item's tag holds its cumulative
 * path. Tapping an item passes that tag to the OnPathClickListener. setPath also records basePath
 * and currentPath without a trailing separator, and getParentPath works only from those two
 * fields.
 */
package com.pelnemex.lightpdf.ui.bar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.paroz.barnert.R;

import java.io.File;

/**
 * 路径栏
 */
public class PathBar implements View.OnClickListener {

    public RelativeLayout rootBar;
    public HorizontalScrollView scrollView;
    public LinearLayout pathContainer;

    /**
     * Set only by setPath; empty when the current path was reset to the root.
     */
    private String basePath = "";
    private String currentPath = "";
    /**
     * True when setPath got a non-empty base label. getParentPath then treats the base as a step
     * below the root.
     */
    private boolean showBaseLabel = false;

    private OnPathClickListener listener;

    public PathBar(View view) {
        bindViews(view);
    }

    public void bindViews(View view) {
        rootBar = ButterKnife.findById(view, R.id.rl_path_bar);
        scrollView = ButterKnife.findById(rootBar, R.id.hsv_path);
        pathContainer = ButterKnife.findById(rootBar, R.id.ll_path);
    }

    public String getParentPath() {
        // Example: base "/sdcard" and current "/sdcard/Docs/a" give "/sdcard/Docs". Current equal
        // in length to base gives "/" with a base label, "" without one. An empty current, "/", or
        // a current not containing the base gives "".
        String base = basePath;
        String current = currentPath;
        //根目录
        if (TextUtils.isEmpty(current) || current.equals(File.separator)
                || !current.contains(base)) {
            return "";
        }

        if (current.length() == base.length()) {
            //根目录
            if (showBaseLabel) {
                return File.separator;
            }
            //其余路径
            return "";
        }

        if (current.endsWith(File.separator)) {
            current = current.substring(0, current.length() - 1);
        }

        if (current.contains(File.separator)) {
            return current.substring(0, current.lastIndexOf(File.separator));
        }

        return "";
    }

    @Override
    public void onClick(View view) {
        if (listener == null) return;

        // The tag is the full path stored by createPathItem; the root item's tag is
        // File.separator.
        String path = (String) view.getTag();
        listener.onPathClick(path);
    }

    public void setOnPathClickListener(OnPathClickListener listener) {
        this.listener = listener;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Label for the root item; when empty, the root shows "/".
     */
    private String storageRoot;

    /**
     * 设置路径内容
     *
     * @param path           完整路径
     * @param base           基准路径
     * @param baseText       基准路径对应文本
     * @param isTwoLevelPath 是否为二层路径
     */
    public void setPath(Context context, String path, String base, String baseText,
                        boolean isTwoLevelPath) {
        //移除所有子控件
        pathContainer.removeAllViews();
        //放入根目录
        View item = createPathItem(context, TextUtils.isEmpty(storageRoot) ? "/" : storageRoot, File.separator, true, isTwoLevelPath);
        // The root item is always added first with isFirstPath true, so it gets no separator in
        // front of it.
        pathContainer.addView(item);
        showBaseLabel = !TextUtils.isEmpty(baseText);
        if (base == null) {
            base = "";
        }
        // An empty path, "/", or a path shorter than base resets to a root-only bar, with basePath
        // "" and currentPath "/".
        if (TextUtils.isEmpty(path) || File.separator.equals(path) || path.length() < base.length()) {
            basePath = "";
            currentPath = File.separator;
        } else {
            //保证base和path均不以斜杠结尾
            if (base.endsWith(File.separator)) {
                base = base.substring(0, base.length() - 1);
            }
            if (path.endsWith(File.separator)) {
                path = path.substring(0, path.length() - 1);
            }
            basePath = base;
            currentPath = path;
            //单个路径
            StringBuilder pathBuilder = new StringBuilder(base);
            if (showBaseLabel) {
                item = createPathItem(context, baseText, base, false, isTwoLevelPath);
                pathContainer.addView(item);
            }
            // Only the length of base is removed, so callers are expected to pass a path that
            // begins with base.
            path = path.substring(base.length());
            if (!TextUtils.isEmpty(path) && !path.equals(File.separator)) {
                if (path.startsWith(File.separator)) {
                    path = path.substring(1);
                }
                // Example: base "/sdcard", baseText "Phone", path "/sdcard/Docs/a" give the items
                // root, "Phone" (tag /sdcard), "Docs" (tag /sdcard/Docs) and "a" (tag
                // /sdcard/Docs/a).
                String[] paths = path.split(File.separator);
                for (String temp : paths) {
                    pathBuilder.append(File.separator).append(temp);
                    String pathTag = pathBuilder.toString();
                    if (pathTag.equals(base) && !TextUtils.isEmpty(baseText)) {
                        temp = baseText;
                    }
                    item = createPathItem(context, temp, pathTag, false, isTwoLevelPath);
                    pathContainer.addView(item);
                }
            }
        }
        // The scroll is posted so it runs after the new items are laid out; scrolling earlier
        // would measure the old width.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // 全部滑动到最右边
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private View createPathItem(Context context, String text, String tag,
                                boolean isFirstPath, boolean isLinearSeparator) {
        // Separator choice: the first item shows none. Later items show the line separator when
        // isLinearSeparator, the two-level flag from setPath, is true, and the triangle otherwise.
        View view = View.inflate(context, R.layout.storage_path_item, null);
        TextView textView = ButterKnife.findById(view, R.id.tv_path_item);
        textView.setText(text);
        textView.setTag(tag);
        textView.setOnClickListener(this);
        //处理分隔符问题
        if (isFirstPath) {
            ButterKnife.findById(view, R.id.tv_line_separator).setVisibility(View.GONE);
            ButterKnife.findById(view, R.id.iv_triangle_separator).setVisibility(View.GONE);
        } else {
            if (isLinearSeparator) {
                ButterKnife.findById(view, R.id.tv_line_separator).setVisibility(View.VISIBLE);
                ButterKnife.findById(view, R.id.iv_triangle_separator).setVisibility(View.GONE);
            } else {
                ButterKnife.findById(view, R.id.tv_line_separator).setVisibility(View.GONE);
                ButterKnife.findById(view, R.id.iv_triangle_separator).setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public interface OnPathClickListener {
        void onPathClick(String path);
    }

}
