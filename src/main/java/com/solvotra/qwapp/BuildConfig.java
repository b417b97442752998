package com.solvotra.qwapp;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.getBoolean("shop.debug");
    public static final String APPLICATION_ID = "com.hongshou.xqt";
    public static final String VERSION_NAME = "4.3.5";
    /** 七鱼客服组 id, 0 = 默认分组 */
    public static final long QY_GROUP_ID = 0L;
    /** 商城服务器地址：设置项 shop.host */
    public static final String BASE_HOST = System.getProperty("shop.host", "http://127.0.0.1:8765/");
}
