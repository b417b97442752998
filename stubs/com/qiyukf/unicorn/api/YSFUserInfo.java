// Stand-in for the Qiyu SDK's user info (com.qiyukf.unicorn, not rebuilt): the fields the app sets.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String data;
}
