/*
 * One shared instance. init stores the context and puts this handler in front of the earlier
 * default one. uncaughtException writes the package, device, thread and stack trace, then always
 * forwards the crash.
 */
package com.ralsaria.bncx.utils.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception to _ralsaria_err_logs/crash/err_log_yyyy_MM_dd_HH_mm_ss.log (the
 * folder LoadActivity makes and LoginActivity cleans by the err_log_yyyy_MM_dd part), then hands
 * it to the handler that was there before, so the app still ends as usual.
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashCatchHandler INSTANCE = new CrashCatchHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashCatchHandler() {
    }

    public static CrashCatchHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // Calling init again keeps the first saved handler, so this never forwards to itself in a
        // loop.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/crash/");
            dir.mkdirs();
            // Names have one-second resolution; a second crash in the same second overwrites the
            // file, as FileWriter truncates it.
            String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "err_log_" + time + ".log")));
            try {
                pw.println("package: " + context.getPackageName());
                pw.println("model: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
                pw.println("thread: " + thread.getName());
                ex.printStackTrace(pw);
            } finally {
                pw.close();
            }
        } catch (Exception e) {
            // A failure to write, such as missing storage access, is only printed so the crash
            // still reaches the earlier handler.
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
