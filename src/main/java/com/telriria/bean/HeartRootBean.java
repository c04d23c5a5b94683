/*
 * A serializable pair of an int status code and a HeartBean payload, with getters only.
 */
package com.telriria.bean;

import java.io.Serializable;

public class HeartRootBean implements Serializable {

    private int code;
    private HeartBean data;

    public int getCode() {
        return code;
    }

    public HeartBean getData() {
        return data;
    }
}
