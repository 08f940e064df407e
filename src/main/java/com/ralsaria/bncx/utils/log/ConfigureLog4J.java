/*
 * Configures log4j to send DEBUG-level output only to a file under external storage, in one folder
 * per day and one file named by the second the call runs.
 */
package com.ralsaria.bncx.utils.log;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;

public class ConfigureLog4J {
    public static void configure() {
        new Date();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; the parts are not zero-padded, so the day
        // folder name varies in length.
        String date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        String path = Environment.getExternalStorageDirectory() + "/_ralsaria_err_logs/log/" + date + "/";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date2 = sdf.format(calendar.getTime());
        LogConfigurator mLogConfigurator = new LogConfigurator();
        mLogConfigurator.setFileName(path + date2 + ".log");
        mLogConfigurator.setRootLevel(Level.DEBUG);
        mLogConfigurator.setLevel("org.apache", Level.INFO);
        mLogConfigurator
                .setFilePattern("==================== \n %d %-5p \n[%c{2}]-[%L] %m%n \n");
        mLogConfigurator.setLogCatPattern("%m%n");
        // 1024 * 1024 * 10 gives 10,485,760 bytes per file before it rolls over, with up to 50
        // backup files kept.
        mLogConfigurator.setMaxFileSize(1024 * 1024 * 10);
        mLogConfigurator.setMaxBackupSize(50);
        mLogConfigurator.setImmediateFlush(true);
        mLogConfigurator.setUseLogCatAppender(false);
        mLogConfigurator.setUseFileAppender(true);
        // Resetting drops any earlier log4j setup, so a second call replaces the appenders rather
        // than adding to them.
        mLogConfigurator.setResetConfiguration(true);
        mLogConfigurator.setInternalDebugging(false);
        mLogConfigurator.configure();

    }

}
