/*
 * Binds each TTS entry to the layout the caller passes in, using the quick adapter base class.
 * Each row shows the entry's name and two status labels, one for whether it is installed and one
 * for whether it is enabled, each styled from its boolean flag.
 */
package com.ralsaria.bncx.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.TTS;

import java.util.List;

public class TTSAdatper extends BaseQuickAdapter<TTS,BaseViewHolder> {
    public TTSAdatper(int layoutResId, List<TTS> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TTS item) {
        helper.setText(R.id.tts_name,item.getName());
        // The true case sets text color, background and label, while the false case sets only the
        // text color and label, so the background there is whatever the view already has; the
        // enabled label below follows the same pattern.
        if (item.isInstallStatus()){
            helper.setTextColorRes(R.id.tts_install_status,R.color.color_r);
            helper.setBackgroundResource(R.id.tts_install_status,R.color.act_daybook_back_color);
            helper.setText(R.id.tts_install_status,"已安装");
        }else {
            helper.setTextColorRes(R.id.tts_install_status,R.color.regist_text);
            helper.setText(R.id.tts_install_status,"未安装");
        }

        if (item.isOnOff()){
            helper.setTextColorRes(R.id.tts_on_off,R.color.color_r);
            helper.setBackgroundResource(R.id.tts_on_off,R.color.act_daybook_back_color);
            helper.setText(R.id.tts_on_off,"已启用");
        }else {
            helper.setTextColorRes(R.id.tts_on_off,R.color.regist_text);
            helper.setText(R.id.tts_on_off,"未启用");
        }
    }
}
