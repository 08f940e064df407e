// Stand-in for the Baidu TTS SDK's com.baidu.tts.client.TtsMode: how the engine synthesizes.
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * The SDK also has a mixed online and offline mode, MIX.
     */
    ONLINE
}
