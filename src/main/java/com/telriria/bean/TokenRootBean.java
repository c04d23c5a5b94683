/*
 * A serializable pair of an int status code and a String payload, with getters only.
 */
package com.telriria.bean;

import java.io.Serializable;

public class TokenRootBean implements Serializable {

    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
