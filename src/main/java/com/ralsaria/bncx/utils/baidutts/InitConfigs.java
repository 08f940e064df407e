/*
 * Holds engine settings as interface constants: credentials read from app configuration at first
 * use, and online mode.
 */
package com.ralsaria.bncx.utils.baidutts;

import com.baidu.tts.client.TtsMode;
import com.ralsaria.bncx.CustomApp;

/**
 * 参数配置
 */
public interface InitConfigs {

    String appId = CustomApp.getInstance().getConfigs().getBd_tts_appid();
    String appKey = CustomApp.getInstance().getConfigs().getBd_tts_key();
    String secretKey = CustomApp.getInstance().getConfigs().getBd_tts_secert();
    TtsMode ttsMode = TtsMode.ONLINE;
}
