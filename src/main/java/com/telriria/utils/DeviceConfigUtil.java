package com.telriria.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.telriria.bean.DeviceConfigParamBean;

import java.util.Date;

public class DeviceConfigUtil {

    /** The config pushed after the token; location, address and ICCID stay null. */
    public static DeviceConfigParamBean getDeviceConfig(Context context) {
        DeviceConfigParamBean bean = new DeviceConfigParamBean();
        bean.setDeviceId(UuidUtil.getUuid(context));
        bean.setPowerPaymentVersion(getVersionName(context, context.getPackageName()));
        bean.setAdCloudVersion(getVersionName(context, "com.usw.adplayer"));
        // Bytes received plus sent since boot, as a decimal string: 1000 + 536 gives "1536", which
        // getDataSize shows as 1.50KB. Where the device keeps no such statistics, each call gives
        // -1 and the sum is -2.
        bean.setDataUsage(String.valueOf(TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()));
        bean.setDataUsageDate(new Date());
        return bean;
    }

    /** The versionName of an installed package, null when it is not installed. */
    private static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
