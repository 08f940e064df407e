/*
 * Lets each request through unchanged and returns a rebuilt response that carries an added
 * Authorization header.
 */
package com.ralsaria.bncx.utils.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @ClassName: HeaderInterceptor
 * @Description: 请求拦截器
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        /** 这个是将拦截到的结果后修改返回，只是做了一个请求头的修改 **/
        Response response = chain.proceed(chain.request());
        MediaType mediaType = response.body().contentType();
        // string() reads the whole body, which can be consumed only once, so a new body holding
        // the same text and media type is built for the returned response.
        String content = response.body().string();

        return response.newBuilder().header("Authorization", "请求头授权信息拦截").body(ResponseBody.create(mediaType, content)).build();
    }
}
