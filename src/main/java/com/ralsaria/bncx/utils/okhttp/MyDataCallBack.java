/*
 * Declares the four hooks each request gets; T is the result type, which OkHttpClientManager only
 * uses as String, either a body or a saved file's path.
 */
package com.ralsaria.bncx.utils.okhttp;

import java.io.IOException;

import okhttp3.Request;

/**
 * Callback of OkHttpClientManager. Every method is called on the main thread: onBefore before
 * the request goes out, then requestSuccess or requestFailure, then onAfter.
 */
public abstract class MyDataCallBack<T> {

    public abstract void onBefore(Request request);

    public abstract void requestSuccess(T result);

    public abstract void requestFailure(Request request, IOException e);

    public abstract void onAfter();
}
