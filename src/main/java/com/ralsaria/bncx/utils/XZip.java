/*
 * Writes a directory tree into a zip by walking it recursively. ZipFolder opens the output and
 * loops over the top level. zipFile adds one entry per file or directory and recurses, extending
 * the path prefix as it goes. The source folder itself gets no entry.
 */
package com.ralsaria.bncx.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XZip {

    /**
     * Zips everything under srcDir into zipFile; entry names are relative to srcDir. The zip's
     * folder is created when missing.
     */
    public static void ZipFolder(String srcDir, String zipFile) throws Exception {
        File zip = new File(zipFile);
        // If mkdirs fails, the FileOutputStream below throws instead.
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            File src = new File(srcDir);
            // listFiles returns null for a missing or unreadable srcDir, and the zip is then
            // written with no entries.
            File[] files = src.listFiles();
            if (files != null) {
                for (File f : files) {
                    zipFile(f, f.getName(), out);
                }
            }
        } finally {
            // Closing in finally finishes the zip and releases the file, even when adding an entry
            // fails.
            out.close();
        }
    }

    private static void zipFile(File file, String name, ZipOutputStream out) throws Exception {
        if (file.isDirectory()) {
            // Directories get their own entry ending in "/", so empty folders are kept. For
            // example, srcDir/a/b.txt becomes the entries a/ and a/b.txt.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    zipFile(f, name + "/" + f.getName(), out);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
