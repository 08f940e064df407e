/*
 * Lists a fixed set of text-to-speech engines, showing for each whether it is installed and
 * whether it is the engine OriginalSynthesisHelper currently runs with. The list is rebuilt from
 * scratch in onCreate, on every onResume and on every init-result event, and the adapter is then
 * notified. Tapping the install control of an uninstalled engine starts its download. Tapping the
 * switch of an installed, inactive engine saves its package under the "TTS" preference and
 * re-initializes the helper on a background thread. The result comes back as a "tts_init_resule"
 * EventBus message, which triggers the refresh.
 */
package com.ralsaria.bncx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.ralsaria.bncx.CustomApp;
import com.ralsaria.bncx.R;
import com.ralsaria.bncx.adapter.TTSAdatper;
import com.ralsaria.bncx.entity.MessageBean;
import com.ralsaria.bncx.entity.TTS;
import com.ralsaria.bncx.utils.SPUtils;
import com.ralsaria.bncx.utils.originalsynthesis.OriginalSynthesisHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTSActivity extends BaseActivity {

    RecyclerView recyclerview;
    public TTSAdatper adapter;

    /**
     * Handed to the adapter in initRecyclerView and refilled in place by initdata.
     */
    public List<TTS> ttsList = new ArrayList<>();
    /**
     * Helper state read in initdata; it decides which entry is marked as on.
     */
    private boolean initSuccess;
    private String ttsPackName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts);
        ButterKnife.bind(this);
        // Shows the optional "message" extra, if one was passed in, as a long toast.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("message"))) {
            Toast.makeText(this, getIntent().getStringExtra("message"), Toast.LENGTH_LONG).show();
        }
        // The list is filled before the adapter is built, and the adapter must exist before
        // onResume calls dataNotify.
        initdata();
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataNotify();
    }

    private void dataNotify() {
        initdata();
        adapter.notifyDataSetChanged();
    }

    private void initdata() {
        // Cleared first so repeated calls rebuild the five entries instead of appending more.
        ttsList.clear();
        initSuccess = OriginalSynthesisHelper.isInitSuccess();
        ttsPackName = OriginalSynthesisHelper.getTtsPackName();
        // Five entries in this fixed order. Each download URL comes from the remote configs, and
        // each package name is what gets matched against the installed list.
        TTS ttsXunFei_limit = new TTS();
        ttsXunFei_limit.setName("老机型推荐2");
        ttsXunFei_limit.setPackname("com.iflytek.speechcloud");
        ttsXunFei_limit.setUrl(CustomApp.getInstance().getConfigs().getDclient_kedaxunfeitts());
        ttsList.add(ttsXunFei_limit);
        TTS ttsXunFei = new TTS();
        ttsXunFei.setName("老机型推荐1");
        ttsXunFei.setPackname("com.iflytek.tts");
        ttsXunFei.setUrl(CustomApp.getInstance().getConfigs().getDclient_xunfeitts());
        ttsList.add(ttsXunFei);
        TTS ttsBaidu = new TTS();
        ttsBaidu.setName("推荐引擎3");
        ttsBaidu.setPackname("com.baidu.duersdk.opensdk");
        ttsBaidu.setUrl(CustomApp.getInstance().getConfigs().getDclient_baidutts());
        ttsList.add(ttsBaidu);
        TTS ttsGoogle = new TTS();
        ttsGoogle.setName("推荐引擎2");
        ttsGoogle.setPackname("com.google.android.tts");
        ttsGoogle.setUrl(CustomApp.getInstance().getConfigs().getDclient_googletts());
        ttsList.add(ttsGoogle);
        TTS ttsXunFei_yuji = new TTS();
        ttsXunFei_yuji.setName("推荐引擎1");
        ttsXunFei_yuji.setPackname("com.iflytek.vflynote");
        ttsXunFei_yuji.setUrl(CustomApp.getInstance().getConfigs().getDclient_xunfeiyujitts());
        ttsList.add(ttsXunFei_yuji);
        ArrayList<String> list = OriginalSynthesisHelper.getInstance().getTtsList();
        for (TTS record : ttsList) {
            // This loop variable hides the ttsPackName field inside the loop, so here it means
            // each installed package name.
            for (String ttsPackName : list) {
                if (TextUtils.equals(record.getPackname(), ttsPackName)) {
                    record.setInstallStatus(true);
                }
            }
        }
        // Here ttsPackName is the field again. At most the entry matching the helper's current
        // package is switched on, and none are when init did not succeed.
        for (TTS record : ttsList) {
            if (TextUtils.equals(record.getPackname(), ttsPackName) && initSuccess) {
                record.setOnOff(true);
            }
        }
    }


    private void initRecyclerView() {
        adapter = new TTSAdatper(R.layout.item_tts, ttsList);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(adapter);
        adapter.setAnimationEnable(true);
        adapter.addChildClickViewIds(R.id.tts_install_status);
        adapter.addChildClickViewIds(R.id.tts_on_off);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Position indexes ttsList directly, since the adapter was built from that list.
                final TTS item = ttsList.get(position);
                switch (view.getId()) {
                    case R.id.tts_install_status:
                        if (item != null && !item.isInstallStatus()) {
                            downTTSApk(item);
                        }
                        break;
                    case R.id.tts_on_off:
                        if (item == null) {
                            return;
                        }
                        // Tapping the switch cannot turn an engine off; it is ignored for
                        // uninstalled or already active engines.
                        if (!item.isInstallStatus() || item.isOnOff()) {
                            return;
                        }
                        SPUtils.putString("TTS", ttsList.get(position).getPackname());
                        // Init runs off the main thread. The list is not refreshed here; it
                        // updates when the init result arrives through onEvent.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OriginalSynthesisHelper.isInitOnec = false;
                                OriginalSynthesisHelper.getInstance().init(CustomApp.getContext());
                            }
                        }).start();
                        break;

                }
            }
        });

    }
    //eventbus的回调
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean messageBean) {
        // Only the init-result message is handled; every other message is ignored.
        switch (messageBean.getMessage()) {
            case "tts_init_resule":
                initSuccess = messageBean.isInitSuccess();
                ttsPackName = messageBean.getTtsPackName();
                dataNotify();
                break;
            default:
                break;

        }
    }


}
