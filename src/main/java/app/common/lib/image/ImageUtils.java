/*
 * Decoding takes two passes: a bounds-only decode reads the image size, sampleSize picks a power
 * of two, and a second decode produces the smaller bitmap. decodePhoto and decodeThumb add EXIF
 * rotation and a centre crop on top of decodeSampled, and decodeUrl applies the same sampling to
 * downloaded bytes.
 */
package app.common.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Bitmap decoding scaled down to a requested size, and saving bitmaps as JPEG files.
 */
public class ImageUtils {

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least the
     * requested size. Null when the file cannot be decoded.
     */
    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth/outHeight in options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        // Must be reset before the second pass, or that decode would also return only bounds and
        // give null.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A sampled decode turned upright by the photo's EXIF orientation.
     */
    public static Bitmap decodePhoto(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        // Read from the file rather than the bitmap, because the decoded bitmap carries no
        // orientation; an unreadable file gives 0.
        int degrees = exifRotation(path);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height; filter true smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The upright photo centre-cropped to exactly width x height.
     */
    public static Bitmap decodeThumb(String path, int width, int height) {
        Bitmap bitmap = decodePhoto(path, width, height);
        // Cropping comes after rotation, so the thumbnail is cut from the upright picture.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * An http(s) URL is downloaded and decoded sampled; anything else is taken as a file path.
     * Null when the download or the decode fails.
     */
    public static Bitmap decodeUrl(String url, int width, int height) {
        if (!URLUtil.isNetworkUrl(url)) {
            return decodeSampled(url, width, height);
        }
        byte[] data;
        // The whole response is held in memory because both decode passes need the same bytes.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Writes the bitmap as JPEG at quality 0-100, creating the folder. False when it fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap cannot be written; try-with-resources closes
            // the stream in every case.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int size = 1;
        // A non-positive target turns sampling off and decodes at full size.
        if (width <= 0 || height <= 0) {
            return size;
        }
        // Example: a 4000x3000 image asked for at 1000x700. Size 2 gives 2000x1500 and size 4
        // gives 1000x750, both still at least the target; size 8 would give 500 wide, so the loop
        // stops at 4.
        while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
            size *= 2;
        }
        return size;
    }

    private static int exifRotation(String path) {
        try {
            // A missing tag defaults to normal, which maps to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, mirrored and unknown values all land here and are not rotated.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read for EXIF is treated as already upright.
            return 0;
        }
    }
}
