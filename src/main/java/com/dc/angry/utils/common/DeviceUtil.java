package com.dc.angry.utils.common;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.utils.sp.PreferKey;
import com.dc.angry.utils.sp.PreferManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * The whole asset file as UTF-8 text; an unreadable asset throws.
     */
    public static String readAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return FileIOUtils.readAll(in);
        } catch (IOException e) {
            // Unchecked, so callers need no catch; the IOException stays attached as the cause.
            throw new IllegalStateException("cannot read asset " + name, e);
        }
    }

    /**
     * The device id kept in the device preferences; the first call without one makes a random
     * UUID, of type "uuid", and keeps it.
     */
    public static synchronized String getDeviceId() {
        // A missing id reads as empty and is replaced by a new UUID.
        String id = PreferManager.useDevice().get(PreferKey.Device.DEVICE_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            cacheDeviceId(id, "uuid");
        }
        return id;
    }

    /**
     * Shares the class lock with getDeviceId, so the id and its type are written together.
     */
    public static synchronized void cacheDeviceId(String id, String type) {
        PreferManager.useDevice().set(PreferKey.Device.DEVICE_ID, id);
        PreferManager.useDevice().set(PreferKey.Device.DEVICE_ID_TYPE, type);
    }

    /**
     * A random UUID made on the first call and kept in the default preferences.
     */
    public static synchronized String getCachedUUID() {
        // A separate key in the default preferences; cacheDeviceId never replaces it.
        String uuid = PreferManager.get(PreferKey.Network.GETWAY_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PreferManager.set(PreferKey.Network.GETWAY_UUID, uuid);
        }
        return uuid;
    }

    /**
     * The hardware address of the first network interface that shows one, as "AA:BB:..", or ""
     * when none does (recent Android versions hide them from apps).
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = face.getHardwareAddress();
                // getHardwareAddress may give null, and an interface without one is skipped rather
                // than failing.
                if (face.isLoopback() || address == null || address.length == 0) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // Example: bytes 0x0a, 0x1b give "0A:1B"; a negative byte still prints as two
                    // digits, -1 as "FF".
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is printed and the result is "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * What the device is, for the server: its id, address, model, OS version and network.
     */
    public static JSONObject packetDeviceInfo() {
        JSONObject info = new JSONObject();
        info.put("device_id", getDeviceId());
        info.put("mac", getMacAddress());
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        // Sends the enum name, so "NONE" when offline.
        info.put("network", NetworkUtils.getNetworkType().name());
        return info;
    }
}
