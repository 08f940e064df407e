/*
 * Lazily creates a singleton subclass that runs engine init and release on a dedicated
 * HandlerThread. The constructor starts the thread and posts INIT, so init() runs asynchronously
 * after the constructor returns. release() posts RELEASE, and the handler calls the base release
 * on that thread. On API 18 and later the thread is then stopped with quitSafely, which still
 * delivers the queued RELEASE; on earlier versions the handler quits its own looper after
 * releasing. Because the base class allows one unreleased instance, a direct second construction
 * throws.
 */
package com.ralsaria.bncx.utils.baidutts;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class MyBaiduSyntherizer extends BaiduSyntherizer {
    private static final String TAG = "MyBaiduSyntherizer";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile MyBaiduSyntherizer instance;
    private static final int INIT = 1;
    private static final int RELEASE = 11;

    private HandlerThread hThread;
    private Handler tHandler;

    /**
     * The context is used only by the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static MyBaiduSyntherizer getInstance(Context context) {
        if (instance == null) {
            synchronized (MyBaiduSyntherizer.class) {
                if (instance == null) {
                    instance = new MyBaiduSyntherizer(context);
                }
            }
        }

        return instance;
    }

    public MyBaiduSyntherizer(Context context) {
        super(context);
        initThread();
        // initThread must run first because it creates tHandler, which this call uses.
        runInHandlerThread(INIT);
    }

    protected void initThread(){
        hThread = new HandlerThread("MyBaiduSyntherizer-thread");
        hThread.start();

        tHandler = new Handler(hThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what){
                    case INIT:
                        if(init()){
                            Log.i("tag_baidu_ai_tts-->>MyBaiduSyntherizer", "MyBaiduSyntherizer 初始化成功");
                        }else{
                            Log.e("tag_baidu_ai_tts-->>MyBaiduSyntherizer", "合成引擎初始化失败, 请查看日志");
                        }

                        break;
                    case RELEASE:
                        // This calls the base release directly; calling the overridden release
                        // here would only post RELEASE again.
                        MyBaiduSyntherizer.super.release();
                        // quitSafely does not exist below API 18, so the looper is stopped here,
                        // after the release has finished.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                            getLooper().quit();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void release(){
        runInHandlerThread(RELEASE);

        // This is called right after posting, and quitSafely still lets the already queued RELEASE
        // run before the looper stops.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            hThread.quitSafely();
        }
    }

    private void runInHandlerThread(int what){
        Message msg = Message.obtain();
        msg.what = what;
        tHandler.sendMessage(msg);
    }

}
