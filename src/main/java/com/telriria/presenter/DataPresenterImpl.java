/*
 * Polls a remote server from a background thread: after a startup upgrade check it obtains a
 * token, reports the device configuration once, then sends heartbeats until the flag is cleared.
 * Heartbeat replies carry numbered commands that reboot the device, toggle the screen, delete
 * downloaded APKs or start upgrades. They can also request a fresh deal configuration, which is
 * rebroadcast to the app. Login requests from the view go out through getViewData, and their
 * outcome is broadcast as a ServiceAction code. The network callbacks and the loop share token and
 * haveCmd.
 */
package com.telriria.presenter;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Environment;
import android.view.Display;

import com.google.gson.Gson;
import com.telriria.apkUpdate.ApkUpgrade;
import com.telriria.bean.HeartRootBean;
import com.telriria.bean.TokenRootBean;
import com.telriria.bean.UserLoginBean;
import com.telriria.model.DataModelImpl;
import com.telriria.utils.Config;
import com.telriria.utils.DeviceConfigUtil;
import com.telriria.utils.DeviceInfoUtil;
import com.telriria.utils.FileUtils;
import com.telriria.utils.LL;
import com.telriria.utils.NetWorkUtil;
import com.telriria.utils.ShellUtils;
import com.telriria.utils.UuidUtil;
import com.telriria.view.IViewDataListener;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on its own thread to poll the server. The network callbacks below write token and haveCmd,
 * and this loop reads them to decide what to send and how long to sleep.
 */
public class DataPresenterImpl extends Thread implements IViewDataListener {
    private Context context = null;
    private DataModelImpl model;
    private Gson gson;
    /**
     * Cleared by setThreadFlag to end the heartbeat loop; the outer loop then breaks, so the
     * thread finishes instead of starting over.
     */
    private volatile Boolean threadFlag = true;
    /**
     * Counts heartbeat passes made at the fast 1 s interval, so fast polling stops after about a
     * hundred passes.
     */
    private int count = 0;
    /**
     * Sleep between heartbeats in milliseconds: 30000 normally and 1000 while commands are being
     * received.
     */
    private int delayed = 30000;
    /**
     * Null until tokenCallback stores the token from a code-200 reply; while it is null the loop
     * requests a token instead of sending heartbeats.
     */
    private volatile String token;
    /**
     * Set by heartBeatCallback when a reply lists commands; the loop then switches to fast
     * polling.
     */
    private volatile Boolean haveCmd =false;
    private String uuid =  "";
    private String deviceInfo = "";
    /**
     * JSON body of the form {"uuid": value}, built once and reused as the heartbeat payload.
     */
    private String jsonUuid = "";

    private ApkUpgrade apkUpgrade;

    public DataPresenterImpl(Context context) {
        this.context = context;
        gson = new Gson();
        uuid = UuidUtil.getUuid(context);

        // Serialized once and sent as the body of every token request.
        deviceInfo = gson.toJson(DeviceInfoUtil.getDeviceInfo(context));

        /* 初始化apkUpgrade
        * */
        apkUpgrade = new ApkUpgrade(context);


        /*
         * 初始化 uuid 和用对象
         * */
        try {
            JSONObject jsonObject = new JSONObject();
            jsonUuid = jsonObject.put("uuid", uuid).toString();
            model = new DataModelImpl();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        super.run();
        try {
            // Upgrades are checked only once, at thread start, and only if the network is up; a
            // start while offline skips them for the whole run.
            if (NetWorkUtil.isNetWorkAvailable(context)) {
                //执行升级
                apkUpgrade.zftUpdate();
                apkUpgrade.ADupdate();
            }

            while (true) {

                if (NetWorkUtil.isNetWorkAvailable(context)) {

                    //获取token
                    if (token == null) {
                        // The request is asynchronous, so the loop sleeps 5 s and re-checks token
                        // instead of waiting for the reply; the config push below happens only
                        // after a token exists.
                        model.getTokenFromService(deviceInfo, tokenCallback);
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    //上报基础配置信息
                    String deviceConfig = gson.toJson(DeviceConfigUtil.getDeviceConfig(context));
                    LL.e("TAG", "基础配置信息--" + deviceConfig);
                    model.pushInfoDevice(deviceConfig, uuid, token, deviceConfigCallback);


                    // The try inside this loop catches only InterruptedException, so any other
                    // exception thrown by a request leaves both loops and ends the thread through
                    // the outer catch.
                    while (threadFlag) {
                        try {
                            if (token != null && jsonUuid != null) {
                                model.heartBeat(token, jsonUuid, heartBeatCallback);
                            } else if (token == null) {
                                model.getTokenFromService(deviceInfo, tokenCallback);
                            }

                            // Trace: count is compared before it is incremented, so the reset
                            // happens on the pass where count is 101, the 102nd fast pass. That
                            // pass sleeps 30 s, and 101 one-second sleeps come before it. A
                            // command arriving during fast mode does not restart the count.
                            if (haveCmd) {
                                delayed = 1000;
                                if (count++ > 100) {
                                    count = 0;
                                    delayed = 30000;
                                    haveCmd = false;
                                }
                            }
                            Thread.sleep(delayed);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only after threadFlag is cleared, so there is no reconnect.
                    break;
                }
                // No network: wait before checking again.
                Thread.sleep(5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stores the token only when the code is 200; any other code or a parse failure leaves token
     * null, so the loop asks again.
     */
    private StringCallback tokenCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            LL.e(Config.TAG + "DataModelMange", "获取token出错");
            e.printStackTrace();
        }

        @Override
        public void onResponse(String responses, int id) {
            try {
                LL.e(Config.TAG + "DataModelMange", "获取token： " + responses);
                TokenRootBean tokenRootBean = gson.fromJson(responses, TokenRootBean.class);
                if (tokenRootBean != null) {
                    if (tokenRootBean.getCode() == 200) {
                        token = tokenRootBean.getData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private StringCallback heartBeatCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            LL.e(Config.TAG + "DataModelMange", "心跳出错");
            e.printStackTrace();
        }

        @Override
        public void onResponse(String responseString, int id) {
            LL.e(Config.TAG + "DataModelMange", "心跳数据" + responseString);
            try {
                if (responseString != null) {
                    HeartRootBean heartRootBean = gson.fromJson(responseString, HeartRootBean.class);
                    if (heartRootBean != null) {
                        if (heartRootBean.getCode() == 200) {

                            // If data is null this throws, and the catch at the end drops the
                            // whole reply, including the config states.
                            List<Integer> cmdList = heartRootBean.getData().getCmd();
                            String dealConfigState = heartRootBean.getData().getDealConfigState();
                            String deviceConfigState = heartRootBean.getData().getDeviceConfigState();

                            // Commands run in list order, and a duplicate entry runs again.
                            if (!(cmdList == null || cmdList.size() == 0)) {

                                LL.e("TAG", "有命令下发--");
                                haveCmd = true;
                                for (int cmd : cmdList) {
                                    switch (cmd) {
                                        case 1:
                                            LL.e("TAG", "命令1, 重启设备");
                                            // Without root access, command 1 neither reboots nor
                                            // reports.
                                            if (ShellUtils.checkRootPermission()) {
                                                model.pushMessage(uuid, token, "设备重启", "1", pushMessageCallback);
                                                ShellUtils.execCommand("reboot", true);
                                            }
                                            break;
                                        case 2:
                                            LL.e("TAG", "命令2, 升级apk");
                                            apkUpgrade.zftUpdate();
                                            model.pushMessage(uuid, token, "手动升级支付通apk", "1", pushMessageCallback);
                                            break;
                                        case 3:
                                            LL.e("TAG", "命令3, 紧急停止");

                                            break;
                                        case 4:
                                            LL.e("TAG", "命令4, 恢复播放");

                                            break;
                                        case 5:
                                            // Key event 26 is the power key, which toggles the
                                            // screen. isScreenOn decides whether a press is
                                            // needed, so command 5 does nothing when the screen is
                                            // already off. The message is pushed even without
                                            // root.
                                            if (isScreenOn()) {
                                                if (ShellUtils.checkRootPermission()) {
                                                    String keyCommand = "input keyevent 26";
                                                    ShellUtils.execCommand(keyCommand, true);
                                                }
                                                model.pushMessage(uuid, token, "终端已休眠", "1", pushMessageCallback);
                                            }

                                            LL.e("TAG", "命令5, 休眠终端");
                                            break;
                                        case 6:
                                            if (!isScreenOn()) {
                                                if (ShellUtils.checkRootPermission()) {
                                                    String keyCommand = "input keyevent 26";
                                                    ShellUtils.execCommand(keyCommand, true);
                                                }
                                                model.pushMessage(uuid, token, "终端已唤醒", "1", pushMessageCallback);
                                            }

                                            LL.e("TAG", "命令6, 唤醒终端");
                                            break;
                                        case 7:
                                            LL.e("TAG", "命令7, 删除升级apk");
                                            // Removes everything in the apk directory at the root
                                            // of external storage.
                                            File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk");
                                            FileUtils.deleteAllFiles(apkFile);
                                            break;
                                        case 8:
                                            LL.e("TAG", "命令8, 升级信息发布apk");
                                            apkUpgrade.ADupdate();
                                            model.pushMessage(uuid, token, "手动升级广告apk", "1", pushMessageCallback);

                                            break;
                                        case 9:
                                            LL.e("TAG", "命令9, 获取当前流量（暂时不适用）");

                                    }
                                }
                            }


                            // State "2" triggers a deal-config request; its result is rebroadcast
                            // by dealCallback.
                            if (dealConfigState != null && "2".equals(dealConfigState)) {

                                if ((uuid != null) && (token != null)) {
                                    model.getDealConfig(uuid, token, dealCallback);
                                }
                            }

                            if (deviceConfigState != null && "2".equals(deviceConfigState)) {

                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };


    /**
     * Maps the reply to a ServiceAction extra: "1" for level on, "3" for level off and "2" for an
     * unsuccessful reply. Any other level, a null reply and onError broadcast nothing.
     */
    private StringCallback loginCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            LL.e("TAG", "登录失败");

        }

        @Override
        public void onResponse(String responseString, int id) {

            try {
                LL.e("TAG", "登录请求成功： " + responseString);
                if (responseString != null) {
                    UserLoginBean ulBean = gson.fromJson(responseString, UserLoginBean.class);
                    if (ulBean != null) {
                        if (ulBean.isSuccess()) {
                            switch (ulBean.getBody().getLevel()) {
                                case "on":
                                    LL.e("TAG", "登录成功:  " + ulBean.getMsg());
                                    Intent onIntent = new Intent("ServiceAction");
                                    onIntent.putExtra("ServiceAction", "1");
                                    context.sendBroadcast(onIntent);

                                    break;
                                case "off":
                                    LL.e("TAG", "权限不够");
                                    LL.e("TAG", "权限不够");
                                    Intent offIntent = new Intent("ServiceAction");
                                    offIntent.putExtra("ServiceAction", "3");
                                    context.sendBroadcast(offIntent);

                                    break;
                            }
                        } else {
                            LL.e("TAG", "登录失败:   " + ulBean.getMsg());
                            LL.e("TAG", "登录失败");
                            Intent eIntent = new Intent("ServiceAction");
                            eIntent.putExtra("ServiceAction", "2");
                            context.sendBroadcast(eIntent);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Forwards the raw data string of the reply on the ServiceSettings action. A reply without a
     * data field throws JSONException, and then nothing is broadcast.
     */
    private StringCallback dealCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            LL.e("TAG", "获取交易配置信息失败");
            e.printStackTrace();
        }

        @Override
        public void onResponse(String responseString, int id) {
            try {
                LL.e("TAG", "获取交易配置信息成功： " + responseString);

                JSONObject json = new JSONObject(responseString);
                String data = json.getString("data");

                Intent intent = new Intent("ServiceSettings");
                intent.putExtra("DealConfigParamBean", data);
                context.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    //上报基础信息
    private StringCallback deviceConfigCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            LL.e("TAG", "上报基础信息失败");
        }

        @Override
        public void onResponse(String responseString, int id) {
            try {
                LL.e("TAG", "上报基础信息成功： " + responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only logs the result; the loop never learns whether a status message reached the server.
     */
    private StringCallback pushMessageCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            LL.e("TAG", "推送msg失败");
            e.printStackTrace();
        }

        @Override
        public void onResponse(String responseString, int id) {
            LL.e("TAG", "推送msg成功： " + responseString);
        }
    };

    /**
     * Does nothing until a token has been fetched, and no callback receives the server's answer.
     */
    public void logout() {
        if (token != null && uuid != null) {
            model.deviceLogOut(token, uuid, null);
        }
    }

    /**
     * Counts STATE_UNKNOWN as on, and any single display that is on is enough. Below KITKAT_WATCH
     * it always returns false, so command 5 never presses the key there and command 6 always does.
     */
    private boolean isScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            for (Display display : displays) {
                if (display.getState() == Display.STATE_ON ||
                        display.getState() == Display.STATE_UNKNOWN) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clearing the flag does not interrupt the current sleep, so the loop can take up to 30 s to
     * notice it.
     */
    public void setThreadFlag(Boolean threadFlag) {
        this.threadFlag = threadFlag;
    }

    /**
     * Sends the view's login string to the server; the outcome comes back through loginCallback as
     * a broadcast.
     */
    @Override
    public void getViewData(String userLoginInfo) {
        model.userLogin(userLoginInfo, loginCallback);
    }

}
