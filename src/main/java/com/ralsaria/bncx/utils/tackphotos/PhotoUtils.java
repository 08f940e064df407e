/*
 * Helpers for photos. takePicture hands a file to the camera app. getBitmapFromUri reads an image
 * back at a bounded size. saveBitmapToFile stores a bitmap as a JPEG in the folder
 * AppUtils.APP_PATH_FACE_PHOTO. The methods share no state and can be called in any order.
 */
package com.ralsaria.bncx.utils.tackphotos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ralsaria.bncx.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoUtils {
    /** longest side of a bitmap read by getBitmapFromUri */
    private static final int MAX_SIDE = 1280;

    /**
     * Starts the camera, which writes the photo to file; the result comes to the activity's
     * onActivityResult with requestCode.
     */
    public static void takePicture(Activity activity, int requestCode, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The image behind uri, scaled down (by powers of two) until no side exceeds MAX_SIDE; null
     * when it cannot be read.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // For a 4000 by 3000 image, sample goes 1, 2, 4, giving 1000 by 750.
            while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // A failure to open the stream ends here; an image that cannot be decoded instead
            // gives null from decodeStream.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves bitmap as a JPEG named fileName in the photo folder (AppUtils.APP_PATH_FACE_PHOTO),
     * replacing an earlier file of that name. Returns its path, or "" on failure.
     */
    public static String saveBitmapToFile(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return "";
        }
        try {
            File dir = new File(AppUtils.APP_PATH_FACE_PHOTO);
            dir.mkdirs();
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 80 of 100; any transparency is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
