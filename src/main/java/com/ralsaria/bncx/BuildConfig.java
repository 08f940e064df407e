package com.ralsaria.bncx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralsaria.bncx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "示例客户";
  public static final int VERSION_CODE = 752;
  public static final String VERSION_NAME = "7.5.2";
  public static final int MODE = 1;
  public static final String CID = "ud464";
  public static final String LOCATION_SERVICE_URL = "https://ls1.location-host.example/api/driver/pl2";
  public static final String MPUSH_SERVICE_URL = "http://push.service-host.example:9999";
  public static final String SERVICE_URL_PREFERRED = "https://web-s1.service-host.example";
  public static final String SERVICE_URL_SPARE = "https://pa.spare-host.example";
  public static final String PROVIDER_NAME = "com.ralsaria.bncx.fileprovider";
}
