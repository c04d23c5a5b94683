/*
 * Serializable record of a device's identifiers, network address and hardware description, all
 * stored as strings with one getter and one setter each. The getters come first and the setters
 * after, both in alphabetical rather than field order. toString prints every field in declaration
 * order as one line of text.
 */
package com.telriria.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes that value, and instances serialized before the change no longer read
 * back.
 */
public class DeviceInfoBean implements Serializable {

    /**
     * Identifiers and network location. The port is kept as text, so no numeric range is enforced.
     */
    private String deviceId;
    private String deviceIdS;
    private String deviceName;
    private String ip;
    private String port;

    /**
     * Hardware descriptors are free-form strings. Sizes and counts such as ramSize and cpuNum
     * carry no unit and get no number check here.
     */
    private String company;
    private String model;
    private String boardModel;
    private String screenSize;
    private String screenResolution;
    private String screenAngle;
    private String cpuModel;
    private String ramSize;
    private String ramModel;
    private String cpuNum;
    private String macAddress;

//    电压
    private String voltage;
//    功耗
    private String powerConsumption;

    /**
     * Each getter returns its field as stored, which is null when it was never set.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getBoardModel() {
        return boardModel;
    }

    public String getCompany() {
        return company;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public String getCpuNum() {
        return cpuNum;
    }

    public String getDeviceIdS() {
        return deviceIdS;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModel() {
        return model;
    }

    public String getPort() {
        return port;
    }

    public String getPowerConsumption() {
        return powerConsumption;
    }

    public String getRamModel() {
        return ramModel;
    }

    public String getRamSize() {
        return ramSize;
    }

    public String getScreenAngle() {
        return screenAngle;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getVoltage() {
        return voltage;
    }

    /**
     * Setters store the argument unchanged, with no trimming or validation, so an empty string and
     * null stay distinct.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBoardModel(String boardModel) {
        this.boardModel = boardModel;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public void setCpuNum(String cpuNum) {
        this.cpuNum = cpuNum;
    }

    public void setDeviceIdS(String deviceIdS) {
        this.deviceIdS = deviceIdS;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPowerConsumption(String powerConsumption) {
        this.powerConsumption = powerConsumption;
    }

    public void setRamModel(String ramModel) {
        this.ramModel = ramModel;
    }

    public void setRamSize(String ramSize) {
        this.ramSize = ramSize;
    }

    public void setScreenAngle(String screenAngle) {
        this.screenAngle = screenAngle;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    /**
     * The output looks like JSON but is not: values are wrapped in single quotes, and a null field
     * prints as 'null' inside them, so a JSON parser cannot read it. A new field appears here only
     * if it is added to this method by hand.
     */
    @Override
    public String toString() {
        return "{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceIdS='" + deviceIdS + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", company='" + company + '\'' +
                ", model='" + model + '\'' +
                ", boardModel='" + boardModel + '\'' +
                ", screenSize='" + screenSize + '\'' +
                ", screenResolution='" + screenResolution + '\'' +
                ", screenAngle='" + screenAngle + '\'' +
                ", cpuModel='" + cpuModel + '\'' +
                ", ramSize='" + ramSize + '\'' +
                ", ramModel='" + ramModel + '\'' +
                ", cpuNum='" + cpuNum + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", voltage='" + voltage + '\'' +
                ", powerConsumption='" + powerConsumption + '\'' +
                '}';
    }

}
