/*
 * Carries twelve string values as a plain bean, with one getter and one setter per field and no
 * logic. DataModelImpl.getDealConfig fills only deviceId and hands the object to Gson, so the
 * field names become the JSON keys of that request. Renaming a field changes what the server
 * receives.
 */
package com.telriria.bean;

public class DealConfigParamBean {
    /**
     * deviceId is the only field set anywhere in this code. Gson skips null fields by default, so
     * a fresh bean with only this set serializes as a single-key object such as
     * {"deviceId":"abc"}.
     */
    private String deviceId;
    private String merchantsCode;
    private String posDeviceId;
    private String organizationNumber;
    private String powerSupplierNumber;
    private String collectUnitNumber;
    private String bankTellerNumber;
    /**
     * Port and ip are held as strings, so no range or format check happens here. Any conversion is
     * left to whoever reads them.
     */
    private String port;
    private String ip;
    private String tpdu;
    private String numPass;
    /**
     * Free text with no default value; it stays null until setUpdateState is called.
     */
    private String updateState;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMerchantsCode() {
        return merchantsCode;
    }

    public void setMerchantsCode(String merchantsCode) {
        this.merchantsCode = merchantsCode;
    }

    public String getPosDeviceId() {
        return posDeviceId;
    }

    public void setPosDeviceId(String posDeviceId) {
        this.posDeviceId = posDeviceId;
    }

    public String getOrganizationNumber() {
        return organizationNumber;
    }

    public void setOrganizationNumber(String organizationNumber) {
        this.organizationNumber = organizationNumber;
    }

    public String getPowerSupplierNumber() {
        return powerSupplierNumber;
    }

    public void setPowerSupplierNumber(String powerSupplierNumber) {
        this.powerSupplierNumber = powerSupplierNumber;
    }

    public String getCollectUnitNumber() {
        return collectUnitNumber;
    }

    public void setCollectUnitNumber(String collectUnitNumber) {
        this.collectUnitNumber = collectUnitNumber;
    }

    public String getBankTellerNumber() {
        return bankTellerNumber;
    }

    public void setBankTellerNumber(String bankTellerNumber) {
        this.bankTellerNumber = bankTellerNumber;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTpdu() {
        return tpdu;
    }

    public void setTpdu(String tpdu) {
        this.tpdu = tpdu;
    }

    public String getNumPass() {
        return numPass;
    }

    public void setNumPass(String numPass) {
        this.numPass = numPass;
    }

    public String getUpdateState() {
        return updateState;
    }

    public void setUpdateState(String updateState) {
        this.updateState = updateState;
    }
}
