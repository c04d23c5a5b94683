/*
 * Implements the model calls as HTTP POSTs to paths under Config.SERVER_URL, built with
 * OkHttpUtils and given the caller's StringCallback for the response. Requests either send a JSON
 * body using the shared mediaJson type or send form parameters. Every request sent, except token
 * fetch and login, carries a token header. Nothing is returned, so results arrive only through the
 * callback.
 */
package com.telriria.model;

import android.util.Log;

import com.google.gson.Gson;
import com.telriria.bean.DealConfigParamBean;
import com.telriria.utils.Config;
import com.telriria.utils.LL;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModelImpl extends BaseModel {

    /**
     * Shared content type for the requests that send a JSON body; the form posts don't use it.
     */
    private final MediaType mediaJson = MediaType.parse("application/json; charset=utf-8");
    @Override
    public void getTokenFromService(String deviceInfo,final StringCallback callback) {

        LL.e("TAG","获取token"+deviceInfo);
        // Sends deviceInfo unchanged as the JSON body, and no token header is attached.
        OkHttpUtils
                .postString()
                .content(deviceInfo)
                .mediaType(mediaJson)
                .url(Config.SERVER_URL + "/a/api/v2/token")
                .build()
                .execute(callback);
    }

    @Override
    public void userLogin(String userLoginInfo, final StringCallback callback) {
        try {

            // Returns without sending anything, so the callback is never called for null or empty
            // input.
            if (userLoginInfo==null|| "".equals(userLoginInfo)){
                return;
            }

            String userName= null;
            String password = null;
            // The pipe is escaped because split takes a regex. For "user|pw|x" the loop keeps user
            // and pw and ignores the rest. For "user" alone the password stays null, no request is
            // sent and the callback never fires.
            String [] value = userLoginInfo.split("\\|");
            for (int i=0;i<value.length;i++){
                Log.i("TAG", "用户名，密码" + (i == 0 ? value[i] : "***"));
                if (i==0){
                    userName = value[0];
                    Log.i("TAG", "用户名" +userName);
                }else if (i==1){
                    password = value[1];
                    Log.i("TAG", "密码***");
                }
            }
            if (userName!=null&&password!=null){
                // Form post, so the credentials travel as form fields, and mobileLogin is always
                // sent as the text true.
                OkHttpUtils
                        .post()
                        .addParams("username",userName)
                        .addParams("password",password)
                        .addParams("mobileLogin","true")
                        .url(Config.SERVER_URL + "/a/login?__ajax")
                        .build()
                        .execute(callback);
            }
        }catch (Exception e){
            // An exception here is only printed; the callback is not told about it.
            e.printStackTrace();
        }
    }

    @Override
    public void deviceLogOut(String tokenString, String uuid, final StringCallback callback) {

        // Form post carrying uuid as a form parameter and the token as a header.
        OkHttpUtils.post()
                .url(Config.SERVER_URL + "/a/api/v2/logOut")
                .addParams("uuid", uuid)
                .addHeader("token",tokenString)
                .build()
                .execute(callback);
    }

    @Override
    public void pushInfo(String  info,String uuid,final StringCallback callback) {
    }


    @Override
    public void pushInfoDevice(String deviceConfig,String uuid, final String tokenString, final StringCallback callback) {
        // deviceConfig is posted as the body unchanged, so it must already be JSON.
        OkHttpUtils
                .postString()
                .url(Config.SERVER_URL + "/a/api/v2/pushInfoDevice")
                .mediaType(mediaJson)
                .content(deviceConfig)
                .addHeader("token",tokenString)
                .build()
                .execute(callback);
    }

    @Override
    public void pushMessage(String  uuid,String tokenString, String message, String messageType,final StringCallback callback) {
        // Builds the body from three keys: message, type and deviceUuid. A JSONException is only
        // printed, and the request still goes out with whatever keys were added before it.
        JSONObject params = new JSONObject();
        try {
            params.put("message",message);
            params.put("type",messageType);
            params.put("deviceUuid",uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .url(Config.SERVER_URL + "/a/api/v2/pushMessage")
                .mediaType(mediaJson)
                .content(params.toString())
                .addHeader("token",tokenString)
                .build()
                .execute(callback);
    }

    @Override
    public void userPushConfig(String token,String userName, String msg,final StringCallback callback) {
        // Form post in which userName and msg become form fields.
        OkHttpUtils
                .post()
                .url(Config.SERVER_URL + "/a/api/v2/pushConfig")
                .addParams("userName",userName)
                .addParams("msg",msg)
                .addHeader("token",token)
                .build()
                .execute(callback);
    }

    @Override
    public void heartBeat(String token,String jsonUuid,final StringCallback callback) {
        // jsonUuid is posted unchanged as the JSON body, so the caller supplies its format.
        OkHttpUtils
                .postString()
                .url(Config.SERVER_URL + "/a/api/v2/heartBeat")
                .content(jsonUuid)
                .mediaType(mediaJson)
                .addHeader("token",token)
                .build()
                .execute(callback);
    }

    @Override
    public void getDealConfig(String deviceUuid,String token,final StringCallback callback) {
        // Only deviceId is set on the bean, and Gson omits null fields by default, so the body
        // holds just the deviceId key.
        Gson gson = new Gson();
        DealConfigParamBean bean = new DealConfigParamBean();
        bean.setDeviceId(deviceUuid);
         OkHttpUtils
                 .postString()
                 .url(Config.SERVER_URL + "/a/api/v2/getDealConfig")
                 .content(gson.toJson(bean))
                 .mediaType(mediaJson)
                 .addHeader("token",token)
                 .build()
                 .execute(callback);
    }

    @Override
    public void getDeviceConfig(String token,Object param,final StringCallback callback) {
        // Gson serializes param by reflection over its fields, and a null param becomes the text
        // null.
        Gson gson = new Gson();
        OkHttpUtils
                .postString()
                .url(Config.SERVER_URL + "/a/api/v2/getDeviceConfig")
                .content(gson.toJson(param))
                .mediaType(mediaJson)
                .addHeader("token",token)
                .build()
                .execute(callback);

    }

}
