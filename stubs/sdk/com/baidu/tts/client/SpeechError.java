// Stand-in for the Baidu TTS SDK's com.baidu.tts.client.SpeechError: the error passed to
// SpeechSynthesizerListener.onError.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
