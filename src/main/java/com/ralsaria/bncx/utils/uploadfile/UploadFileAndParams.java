/*
 * Runs a file upload with extra form parameters on its own thread and reports the result through a
 * callback. run first picks the helper by URL scheme. With either helper it prepares the
 * connection, uploads the file at the path together with the params map, and passes the returned
 * string to success. Key-management, algorithm and I/O exceptions are printed, and their messages
 * are passed to failed.
 */
package com.ralsaria.bncx.utils.uploadfile;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class UploadFileAndParams extends Thread {
    String path;
    String url;
    Map<String,String> params;
    private OnUploadResultListener mOnUploadResultListener = null;

    public UploadFileAndParams(String path, String url, Map<String,String> params, OnUploadResultListener onUploadResultListener){
        this.path = path;
        this.url = url;
        this.params = params;
        this.mOnUploadResultListener = onUploadResultListener;
    }
    @Override
    public void run() {
        // With no listener the thread ends at once and nothing is sent.
        if (mOnUploadResultListener == null) {
            return;
        }

        if(url.startsWith("http://")){
            HttpHelper httpHelper = new HttpHelper();
            try {
                httpHelper.prepareHttpsConnection(url);
                String resultStr =httpHelper.uploadFile(path,params);
                mOnUploadResultListener.success(resultStr);
            } catch (KeyManagementException e) {
                e.printStackTrace();
                mOnUploadResultListener.failed(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                mOnUploadResultListener.failed(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                mOnUploadResultListener.failed(e.getMessage());
            }
        }else {
            HttpsHelper httpsHelper = new HttpsHelper();
            try {
                httpsHelper.prepareHttpsConnection(url);
                String resultStr =httpsHelper.uploadFile(path, params);

                mOnUploadResultListener.success(resultStr);
            } catch (KeyManagementException e) {
                e.printStackTrace();
                mOnUploadResultListener.failed(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                mOnUploadResultListener.failed(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                mOnUploadResultListener.failed(e.getMessage());
            }
        }


    }

    public interface OnUploadResultListener {
        void success(String s);

        void failed(String s);
    }
}
