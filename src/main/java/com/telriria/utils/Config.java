package com.telriria.utils;

/**
 * TestServer and DmCenterExample overwrite SERVER_URL before the library's objects are made.
 */
public class Config {

    /** Log-tag prefix. */
    public static final String TAG = "DMCenter-";

    /**
     * DMCenter's address, before every path that the library asks for. A host that points the
     * library at another server sets it before it creates DataPresenterImpl or ApkUpgrade.
     */
    public static String SERVER_URL = "http://203.0.113.10:8080/DMCenter";
}
