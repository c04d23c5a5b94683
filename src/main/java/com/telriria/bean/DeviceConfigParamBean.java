/*
 * Holds version, location, SIM and traffic-usage values as strings, plus a date. It also turns the
 * usage value into readable text: getDataSize parses dataUsage as a byte count, picks the largest
 * binary unit (GB, MB, KB, else B) that the count reaches, and caches the result in dataSize.
 */
package com.telriria.bean;

import java.text.DecimalFormat;
import java.util.Date;

public class DeviceConfigParamBean {
 private   String powerPaymentVersion;
 private   String adCloudVersion;

    public String getPowerPaymentVersion() {
        return powerPaymentVersion;
    }

    public void setPowerPaymentVersion(String powerPaymentVersion) {
        this.powerPaymentVersion = powerPaymentVersion;
    }

    public String getAdCloudVersion() {
        return adCloudVersion;
    }

    public void setAdCloudVersion(String adCloudVersion) {
        this.adCloudVersion = adCloudVersion;
    }

    /**
     * Fields are declared both above and below the methods. Java ignores declaration order, so
     * each getter sees its field wherever it sits.
     */
    private String longitude;

    public String getLongitude() {
        return longitude;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUpdateState() {
        return updateState;
    }

    public void setUpdateState(String updateState) {
        this.updateState = updateState;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getDataUsage() {
        return dataUsage;
    }

    public void setDataUsage(String dataUsage) {
        this.dataUsage = dataUsage;
    }

    public Date getDataUsageDate() {
        return dataUsageDate;
    }

    public void setDataUsageDate(Date dataUsageDate) {
        this.dataUsageDate = dataUsageDate;
    }

    private String latitude;
    private String deviceId;
    private String district;
    private String address;
    private String updateState;
    private String iccid;
    private String dataUsage;

    private Date dataUsageDate;

    /**
     * Throws NumberFormatException when dataUsage is null or not a whole number, because
     * Long.valueOf parses it without a guard. Units are powers of 1024, checked from largest down.
     * For example, 1572864 gives size/GB = 0 and size/MB = 1, so the value is 1572864/1048576 =
     * 1.5, printed as "1.50MB   ".
     */
    public String getDataSize() {
        long size =Long.valueOf(dataUsage);
        int GB = 1024*1024*1024;//定义GB的计算常量
        int MB = 1024*1024;//定义MB的计算常量
        int KB = 1024;//定义KB的计算常量
        // Always shows two decimals, and the decimal separator follows the JVM's default locale.
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        if( size/GB >= 1){
//            转换单位为GB
            dataSize = df.format((float)size/GB) + "GB   ";
        }else if(size/MB >= 1){
//            转换单位为MB
            dataSize = df.format((float)size/MB) + "MB   ";
        }else if(size/KB >= 1){
//            转换单位为KB
            dataSize = df.format((float)size/KB) + "KB   ";
        }else{
            // Below 1024 the raw count is shown without decimals, so 512 becomes "512B   ".
            dataSize = size + "B   ";
        }
        return dataSize;
    }

    /**
     * Any value set here is overwritten the next time getDataSize runs, because that getter
     * rebuilds dataSize from dataUsage.
     */
    public void setDataSize(String dataSize) {
        this.dataSize = dataSize;
    }

    private String dataSize;
}
