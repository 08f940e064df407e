/*
 * Runs a single file upload on its own thread and reports the outcome through a callback. run
 * prepares an HTTPS connection for the URL, uploads the file at the path through HttpsHelper, and
 * hands the returned string to success. A key-management, algorithm or I/O exception is printed,
 * and its message is passed to failed.
 */
package com.ralsaria.bncx.utils.uploadfile;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class UploadFile extends Thread {
    String path;
    String url;
    private OnUploadResultListener mOnUploadResultListener = null;

    public UploadFile(String path, String url, OnUploadResultListener onUploadResultListener){
        this.path = path;
        this.url = url;
        this.mOnUploadResultListener = onUploadResultListener;
    }
    @Override
    public void run() {
        // Without a listener there is nowhere to report the result, so no upload is attempted.
        if (mOnUploadResultListener == null) {
            return;
        }

        HttpsHelper httpsHelper = new HttpsHelper();
        try {
            httpsHelper.prepareHttpsConnection(url);
            String resultStr =httpsHelper.uploadFile(path);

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

    public interface OnUploadResultListener {
        void success(String s);
        void failed(String s);
    }
}
