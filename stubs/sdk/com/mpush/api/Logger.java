// Stand-in for the mpush client's com.mpush.api.Logger: the logger a ClientConfig carries, which
// the app's MPushLog implements. Messages are String.format patterns with their arguments.
package com.mpush.api;

public interface Logger {
    void enable(boolean enabled);

    void i(String s, Object... args);
}
