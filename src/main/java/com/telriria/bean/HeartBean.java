/*
 * Serializable bean holding a list of integer commands and two state strings. It is filled either
 * through the three-argument constructor or by starting empty and calling the setters.
 */
package com.telriria.bean;

import java.io.Serializable;
import java.util.List;

public class HeartBean implements Serializable{

    private String deviceConfigState;

    private String dealConfigState;

    private List<Integer> cmd;

    public HeartBean() {
    }

    /**
     * The argument order is cmd, dealConfigState, deviceConfigState, which reverses the
     * declaration order of the two strings. Swapping them at a call site silently mixes up the two
     * states.
     */
    public HeartBean(List<Integer> cmd, String dealConfigState, String deviceConfigState ) {
        this.cmd = cmd;
        this.dealConfigState = dealConfigState;
        this.deviceConfigState = deviceConfigState;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this bean.
     */
    public List<Integer> getCmd() {
        return cmd;
    }

    public void setCmd(List<Integer> cmd) {
        this.cmd = cmd;
    }

    public String getDealConfigState() {
        return dealConfigState;
    }

    public void setDealConfigState(String dealConfigState) {
        this.dealConfigState = dealConfigState;
    }

    public String getDeviceConfigState() {
        return deviceConfigState;
    }

    public void setDeviceConfigState(String deviceConfigState) {
        this.deviceConfigState = deviceConfigState;
    }
}
