/*
 * Builds a DeviceInfoBean from the Build constants, the processor count, total RAM and screen
 * size, under the device id that UuidUtil keeps in preferences.
 */
package com.telriria.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.telriria.bean.DeviceInfoBean;

public class DeviceInfoUtil {

    /** What Android reports of the device; the rest (voltage, power consumption, ...) stays null. */
    public static DeviceInfoBean getDeviceInfo(Context context) {
        DeviceInfoBean bean = new DeviceInfoBean();
        bean.setDeviceId(UuidUtil.getUuid(context));
        bean.setDeviceName(Build.DEVICE);
        bean.setCompany(Build.MANUFACTURER);
        bean.setModel(Build.MODEL);
        bean.setBoardModel(Build.BOARD);
        bean.setCpuModel(Build.HARDWARE);
        // Processors available to the JVM at this moment, as a decimal string.
        bean.setCpuNum(String.valueOf(Runtime.getRuntime().availableProcessors()));
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // totalMem is the device's total memory in bytes, kept as a decimal string.
        bean.setRamSize(String.valueOf(memoryInfo.totalMem));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes before height and follows the current orientation, so a landscape 1920 by
        // 1080 screen gives 1920x1080.
        bean.setScreenResolution(dm.widthPixels + "x" + dm.heightPixels);
        return bean;
    }
}
