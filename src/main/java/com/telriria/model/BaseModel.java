/*
 * Declares the server calls a data model must provide. Each method reports its outcome through an
 * OkHttpUtils StringCallback instead of a return value, and DataModelImpl extends this class to
 * map each method to an HTTP request.
 */
package com.telriria.model;

import com.zhy.http.okhttp.callback.StringCallback;

public abstract class BaseModel {

    public abstract void pushInfo(final String  info,String uuid, final StringCallback callback);
    public abstract void pushInfoDevice(String deviceConfig, final String uuid, final String token, final StringCallback callback);

    public abstract void pushMessage( final String  uuid,String token, String message, String type,final StringCallback callback);
    public abstract void userLogin(String userLoginInfo,final StringCallback callback);

    public abstract void getTokenFromService(String deviceInfo,final StringCallback callback);

    public abstract void deviceLogOut(String token,String uuid, final StringCallback callback);

    public abstract void userPushConfig(String token,String userName,String configMsg,final StringCallback callback);

    public abstract void heartBeat(String token,String jsonUuid,final StringCallback callback);

    /**
     * The token's position varies across methods: it comes first in some and second in others, as
     * here after deviceUuid. Check each signature before calling.
     */
    public abstract void getDealConfig(String deviceUuid,String token,final StringCallback callback);

    public abstract void getDeviceConfig(String token,Object param,final StringCallback callback);
}
