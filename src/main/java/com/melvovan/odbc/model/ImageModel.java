/*
 * Media-store image record that adds pixel width and height.
 */
package com.melvovan.odbc.model;

/**
 * An image from the media store, with its pixel size (0 when unknown).
 */
public class ImageModel extends FileBase {

    public long mWidth;

    public long mHeight;
}
