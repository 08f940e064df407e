package com.ralsaria.bncx.utils.uploadfile;

/**
 * The upload helper UploadFileAndParams picks for http:// URLs. HttpsHelper already handles
 * both schemes (its TLS context is only used on https connections), so this adds nothing.
 */
public class HttpHelper extends HttpsHelper {
}
