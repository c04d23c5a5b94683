/*
 * Starts DataPresenterImpl for a set time and prints every ServiceAction and ServiceSettings
 * broadcast and every log line. The server, the login text and the duration come from system
 * properties, so one run can target any server without code changes.
 */
package com.telriria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.telriria.presenter.DataPresenterImpl;
import com.telriria.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's start, with Robolectric as the host app: it does a host's part and no more. The
 * README runs it against DMCenter (-Ddmcenter.server); the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class DmCenterExample {

    @Test
    public void run() throws Exception {
        // Without dmcenter.server it uses a local server on port 8080.
        Config.SERVER_URL = System.getProperty("dmcenter.server", "http://127.0.0.1:8080/DMCenter");
        // Sends Robolectric's captured log lines to standard output as they come.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        IntentFilter filter = new IntentFilter("ServiceAction");
        filter.addAction("ServiceSettings");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast " + intent.getAction() + ": " + intent.getExtras());
            }
        }, filter, Context.RECEIVER_EXPORTED);

        DataPresenterImpl presenter = new DataPresenterImpl(app);
        presenter.start();
        // Without dmcenter.login the text is empty, and DataPresenterImplTest shows that an empty
        // text sends no login request.
        presenter.getViewData(System.getProperty("dmcenter.login", ""));

        // The run lasts dmcenter.seconds, 60 by default.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("dmcenter.seconds", 60);
        while (System.currentTimeMillis() < end) {
            // Robolectric delivers main-looper work, such as broadcasts, only when the looper is
            // idled, so the loop idles it every 100 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Logs out while the token is still held, then stops the presenter's loop; the final
        // second gives the logout request time to go out.
        presenter.logout();
        presenter.setThreadFlag(false);
        Thread.sleep(1000);
    }
}
