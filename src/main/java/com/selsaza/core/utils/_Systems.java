/*
 * Static device helpers: copy text to the clipboard, find a local IPv4 address, keep one random
 * UUID persisted in SharedPreferences, and post a back press to the main thread for the activity
 * SystemExitManager reports as last. Each helper stands alone and needs no setup call.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selsaza.core.manager.SystemExitManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public final class _Systems {
    private _Systems() {
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, the method returns without copying; the clip is
        // created without a label.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** 本机第一个非回环 IPv4 地址 */
    public static String getGPRSIp() {
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback IPv4 one; IPv6 addresses are passed over.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached on any exception or when no address qualifies, so callers always get a string,
        // never null.
        return "127.0.0.1";
    }

    /** 设备唯一 id，首次生成后保存 */
    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("lib_uuid", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        // The first call creates a random UUID and stores it under key "uuid" in prefs file
        // "lib_uuid". Later calls return that stored value until the app's data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** 当前页面返回 */
    public static void onBackPressed() {
        // Posting to the main looper lets callers on any thread trigger it. The target activity is
        // looked up when the runnable runs, not when the method is called, and nothing happens if
        // there is none.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = SystemExitManager.getLastActivity();
                if (activity != null) activity.onBackPressed();
            }
        });
    }
}
