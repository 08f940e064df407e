/*
 * Adapts MPush logging to log4j. enable sets a flag that i checks before formatting, so a disabled
 * message skips the String.format call. A new instance starts enabled.
 */
package com.ralsaria.bncx.mpush;

import com.mpush.api.Logger;

/**
 * The MPush client's logger: writes to the app's log4j log while enabled. Messages are
 * String.format patterns with their arguments.
 */
public class MPushLog implements Logger {
    private final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(MPushLog.class);
    private boolean enabled = true;

    @Override
    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void i(String s, Object... args) {
        if (enabled) logger.info(String.format(s, args));
    }
}
