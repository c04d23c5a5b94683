/*
 * Serializable holder of two values, a boolean mobile-login flag and a string level, each read and
 * written only through its plain getter and setter.
 */
package com.telriria.bean;

import java.io.Serializable;

public class BodyBean implements Serializable{
//   用户移动登录
    private boolean mobileLogin;
     private String level;

    public boolean isMobileLogin() {
        return mobileLogin;
    }

    public void setMobileLogin(boolean mobileLogin) {
        this.mobileLogin = mobileLogin;
    }


    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
