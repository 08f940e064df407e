/*
 * The copying happens in the constructor, text model first, so creating an instance writes both
 * files. Each copy replaces any earlier file with the same name.
 */
package com.ralsaria.bncx.utils.baidutts;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The offline model files of the speech engine for one voice type (e.g. "M"): the text model and
 * the voice's speech model, copied from the assets into the app's files directory. A missing asset
 * throws IOException.
 */
public class OfflineResource {
    private static final String TEXT_MODEL = "bd_etts_text.dat";

    public OfflineResource(Context context, String voiceType) throws IOException {
        copyAsset(context, TEXT_MODEL);
        copyAsset(context, "bd_etts_speech_" + voiceType + ".dat");
    }

    private static void copyAsset(Context context, String name) throws IOException {
        // FileOutputStream truncates an existing file, so every construction copies both files
        // again.
        File dest = new File(context.getFilesDir(), name);
        // The asset is opened first, so a missing asset throws before the destination is created
        // or truncated. Both streams are closed on every path.
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
