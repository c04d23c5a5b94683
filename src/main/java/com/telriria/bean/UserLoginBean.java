/*
 * A serializable answer of a success flag, a message and a BodyBean body; it has getters only, so
 * nothing in the class sets them.
 */
package com.telriria.bean;

import java.io.Serializable;

public class UserLoginBean implements Serializable {

    private boolean success;
    private String msg;
    private BodyBean body;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public BodyBean getBody() {
        return body;
    }
}
