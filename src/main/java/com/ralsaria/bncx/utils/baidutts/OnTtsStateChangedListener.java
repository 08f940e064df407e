package com.ralsaria.bncx.utils.baidutts;

import com.ralsaria.bncx.entity.Order;

/**
 * 语音合成状态改变监听器
 */
public interface OnTtsStateChangedListener {
    /**
     * 合成完成的动作
     * @param ttsOrder 合成完成后的订单
     * @param filePath 文件存放的路径
     */
    void onSynthesizeFinished(Order ttsOrder, String filePath);

    /**
     * Overload that receives the order as a plain string rather than an Order.
     */
    void onSynthesizeFinished(String order);
}
