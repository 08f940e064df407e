// Stand-in for the Baidu TTS SDK's com.baidu.tts.chainofresponsibility.logger.LoggerProxy (no
// registry serves the Baidu SDKs). The stand-in engine prints no log, so there is nothing to turn
// on or off.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
    /**
     * Empty here; in the SDK this switches the engine's log output.
     */
    public static void printable(boolean printable) {
    }
}
