package com.dc.angry.example;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system's answer to ActivityManager.getProcessMemoryInfo, which the Robolectric host leaves
 * empty (null): the Java heap this process uses, in KB, as its private dirty and proportional sizes.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // One entry per requested pid, each reporting this JVM's heap.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        Runtime runtime = Runtime.getRuntime();
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Used heap in bytes divided by 1024 gives KB: 64 MiB used gives 65536.
            infos[i].dalvikPss = infos[i].dalvikPrivateDirty = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        }
        return infos;
    }
}
