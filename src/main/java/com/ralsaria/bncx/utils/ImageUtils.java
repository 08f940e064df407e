/*
 * Static helpers that turn a picked image's Uri into a file path and decode a file into a
 * thumbnail of a given size. Decoding samples the image down first, which limits the memory used.
 */
package com.ralsaria.bncx.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    /**
     * The file path behind a picked image: a file:// uri gives its path, a content:// uri the
     * media store's DATA column. "" when it cannot be resolved.
     */
    public static String getFilePathByFileUri(Context context, Uri uri) {
        // A file scheme needs no query; every other scheme goes through the content resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // A null cursor, no rows or a null DATA value all keep the default. A failure from
            // getColumnIndexOrThrow is caught below.
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (data != null) {
                    path = data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released on every path, including an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * A width x height thumbnail of the image file, decoded at a reduced size first; null when
     * the file cannot be decoded.
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int scale = 1;
        if (width > 0 && height > 0) {
            // The sample is the smaller integer ratio. For example, a 4000x3000 file at 200x200
            // gives min(20, 15) = 15, which the decoder rounds down to 8. A source smaller than
            // the target, or an unreadable file, gives 0 or less, which is clamped to 1.
            scale = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // OPTIONS_RECYCLE_INPUT recycles the decoded bitmap after it is scaled and cropped, so
        // only the returned bitmap can be used.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
