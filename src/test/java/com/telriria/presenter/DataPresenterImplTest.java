/*
 * Runs DataPresenterImpl, a thread, against TestServer. The thread gets a token, pushes the device
 * config, then sends heartbeats and acts on the commands and states in each answer. Tests set the
 * answers per path, then read the requests, the broadcasts and the pushed messages that result.
 * Between beats the loop waits, and interrupt() cuts that wait short, so tests use it to call up
 * the next beat.
 */
package com.telriria.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;

import com.telriria.TestServer;
import com.telriria.utils.UuidUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DataPresenterImplTest {

    /**
     * A heartbeat answer with no commands and both states at 1; TestServer keeps repeating the
     * last body it was given, so every later beat gets this.
     */
    private static final String NO_COMMAND = "{\"code\":200,\"data\":{\"cmd\":[],\"dealConfigState\":\"1\",\"deviceConfigState\":\"1\"}}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receivers add to it on the main looper and the test thread reads it, so it is a
     * copy-on-write list.
     */
    private final List<Intent> received = new CopyOnWriteArrayList<>();
    private TestServer server;
    private DataPresenterImpl presenter;
    private String uuid;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.answer("token", "{\"code\":200,\"data\":\"tok1\"}");
        server.answer("heartBeat", NO_COMMAND);
        uuid = UuidUtil.getUuid(app);
        presenter = new DataPresenterImpl(app);
    }

    @After
    public void tearDown() throws Exception {
        // The flag stops the loop and the interrupt ends its current wait; join gives the thread
        // up to 5 s to finish before the server shuts down.
        presenter.setThreadFlag(false);
        presenter.interrupt();
        presenter.join(5000);
        server.server.shutdown();
    }

    /** Starts the session and, once the token is in, cuts its 5 s wait short. */
    private void start() throws Exception {
        presenter.start();
        server.await("/a/api/v2/token");
        // Gives the presenter time to take the token before the interrupt lands.
        Thread.sleep(300);
        presenter.interrupt();
    }

    private void listen(String action) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_EXPORTED);
    }

    /**
     * Idles the main looper so that Robolectric delivers pending broadcasts, polling up to 500
     * times 20 ms apart; number counts from 1 over every broadcast received in the test.
     */
    private Intent broadcast(int number) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (received.size() >= number) {
                return received.get(number - 1);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no broadcast " + number);
    }

    /**
     * Collects the message text of the next number pushMessage requests and checks that each names
     * this device. They are compared as a set, so their order does not matter; the pause and the
     * count then show that no further message came.
     */
    private Set<String> pushedMessages(int number) throws Exception {
        Set<String> messages = new HashSet<>();
        for (int i = 0; i < number; i++) {
            JSONObject message = new JSONObject(server.await("pushMessage").getBody().readUtf8());
            assertEquals(uuid, message.getString("deviceUuid"));
            messages.add(message.getString("message"));
        }
        Thread.sleep(300);
        assertEquals(number, server.all("pushMessage").size());
        return messages;
    }

    @Test
    public void sessionSendsDeviceInfoForTokenThenPushesConfigAndBeats() throws Exception {
        presenter.start();
        RecordedRequest token = server.await("/a/api/v2/token");
        // The token request's JSON carries the stored uuid as deviceId.
        assertEquals(uuid, new JSONObject(token.getBody().readUtf8()).getString("deviceId"));

        // The config push follows the token and sends it in the header.
        RecordedRequest config = server.await("pushInfoDevice");
        assertEquals("tok1", config.getHeader("token"));
        assertEquals(uuid, new JSONObject(config.getBody().readUtf8()).getString("deviceId"));

        RecordedRequest beat = server.await("heartBeat");
        assertEquals("tok1", beat.getHeader("token"));
        // The heartbeat body is exactly the uuid in JSON.
        assertEquals("{\"uuid\":\"" + uuid + "\"}", beat.getBody().readUtf8());
        // By the first beat the newest apk version has been asked for twice.
        assertEquals(2, server.all("getNewestApkVersion").size());
    }

    @Test
    public void tokenAnswerWithAnotherCodeLeavesTokenUnsetAndItIsAskedAgain() throws Exception {
        // The first token answer has code 500 and the next has 200; the config push carries tok2,
        // so only the answer with code 200 set the token.
        server.answer("token", "{\"code\":500,\"data\":\"refused\"}", "{\"code\":200,\"data\":\"tok2\"}");
        start();
        assertEquals("tok2", server.await("pushInfoDevice").getHeader("token"));
        // Exactly two token requests: the refused one and the retry.
        assertEquals(2, server.all("/a/api/v2/token").size());
    }

    @Test
    public void heartbeatCommandsAreCarriedOutAndReported() throws Exception {
        // A nested folder with a file inside the apk folder, which one of the commands must empty.
        File apkFolder = new File(Environment.getExternalStorageDirectory(), "apk");
        assertTrue(new File(apkFolder, "old").mkdirs());
        assertTrue(new File(apkFolder, "old/a.apk").createNewFile());
        // Commands 2 to 9 come in a single beat, and later beats bring none.
        server.answer("heartBeat", "{\"code\":200,\"data\":{\"cmd\":[2,3,4,5,6,7,8,9]}}", NO_COMMAND);
        start();

        // Eight commands give three messages: the two manual upgrades and, since the screen is on,
        // the sleep report.
        Set<String> expected = Set.of("手动升级支付通apk", "终端已休眠", "手动升级广告apk");
        assertEquals(expected, pushedMessages(3));
        // The apk folder is empty, its sub-folder included.
        assertEquals(0, apkFolder.list().length);
        // Two version requests beyond the two at start, from the manual upgrade commands.
        assertEquals(4, server.all("getNewestApkVersion").size());
    }

    @Test
    public void sleepAndWakeCommandsFollowTheScreenState() throws Exception {
        Display display = app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        // With the screen off before the start, only the wake report comes from commands 5 and 6.
        shadowOf(display).setState(Display.STATE_OFF);
        server.answer("heartBeat", "{\"code\":200,\"data\":{\"cmd\":[5,6]}}", NO_COMMAND);
        start();
        assertEquals(Set.of("终端已唤醒"), pushedMessages(1));
    }

    @Test
    public void heartbeatsComeEverySecondOnlyAfterACommand() throws Exception {
        // Beats get no command, then command 3, then no command from then on.
        server.answer("heartBeat", NO_COMMAND, "{\"code\":200,\"data\":{\"cmd\":[3]}}", NO_COMMAND);
        start();
        server.await("heartBeat");
        // After a beat with no command, no second beat comes on its own within 2 s.
        Thread.sleep(2000);
        assertEquals(1, server.all("heartBeat").size());

        // Cutting the wait brings the beat that carries command 3.
        presenter.interrupt();
        server.await("heartBeat");
        Thread.sleep(300);
        // The third beat is forced too; the fourth must then come by itself less than 5 s after
        // it.
        presenter.interrupt();
        server.await("heartBeat");
        long sent = System.currentTimeMillis();
        server.await("heartBeat");
        assertTrue(System.currentTimeMillis() - sent < 5000);
    }

    @Test
    public void dealConfigIsFetchedAndBroadcastOnlyForStateTwo() throws Exception {
        listen("ServiceSettings");
        // State 2 comes only with the second beat.
        server.answer("heartBeat", NO_COMMAND, "{\"code\":200,\"data\":{\"dealConfigState\":\"2\"}}", NO_COMMAND);
        server.answer("getDealConfig", "{\"code\":200,\"data\":{\"merchantsCode\":\"M1\"}}");
        start();
        server.await("heartBeat");
        Thread.sleep(500);
        // The first beat had state 1, so no deal config was fetched.
        assertEquals(0, server.all("getDealConfig").size());

        presenter.interrupt();
        RecordedRequest deal = server.await("getDealConfig");
        assertEquals("tok1", deal.getHeader("token"));
        assertEquals(uuid, new JSONObject(deal.getBody().readUtf8()).getString("deviceId"));
        // The data object of the deal answer is broadcast as JSON text under the
        // DealConfigParamBean extra.
        assertEquals("{\"merchantsCode\":\"M1\"}", broadcast(1).getStringExtra("DealConfigParamBean"));
    }

    @Test
    public void loginBroadcastsTheLevelOrTheFailure() throws Exception {
        listen("ServiceAction");
        // Three logins in turn: level on, level off, then a failure.
        server.answer("login",
                "{\"success\":true,\"msg\":\"ok\",\"body\":{\"mobileLogin\":true,\"level\":\"on\"}}",
                "{\"success\":true,\"msg\":\"ok\",\"body\":{\"mobileLogin\":true,\"level\":\"off\"}}",
                "{\"success\":false,\"msg\":\"wrong password\"}");

        presenter.getViewData("alice|secret");
        assertEquals("username=alice&password=secret&mobileLogin=true", server.await("login").getBody().readUtf8());
        // Level on is broadcast as "1", level off as "3" and a failure as "2".
        assertEquals("1", broadcast(1).getStringExtra("ServiceAction"));
        presenter.getViewData("bob|secret");
        assertEquals("3", broadcast(2).getStringExtra("ServiceAction"));
        presenter.getViewData("eve|guess");
        assertEquals("2", broadcast(3).getStringExtra("ServiceAction"));

        // An empty text sends no login, so the count stays at three.
        presenter.getViewData("");
        Thread.sleep(300);
        assertEquals(3, server.all("login").size());
    }

    @Test
    public void logoutSendsUuidAndToken() throws Exception {
        start();
        server.await("heartBeat");
        presenter.logout();
        RecordedRequest logout = server.await("logOut");
        assertEquals("tok1", logout.getHeader("token"));
        // The uuid goes as a form field, with the current token in the header.
        assertEquals("uuid=" + uuid, logout.getBody().readUtf8());
    }

    @Test
    public void withoutNetworkTheLoopWaitsInsteadOfSpinning() throws Exception {
        // Removes the active network before the start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AtomicInteger checks = new AtomicInteger();
        // Each NetWorkUtil check asks this context for the connectivity service, so the count
        // shows how often the loop checked.
        presenter = new DataPresenterImpl(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                if (Context.CONNECTIVITY_SERVICE.equals(name)) {
                    checks.incrementAndGet();
                }
                return super.getSystemService(name);
            }
        });
        presenter.start();
        Thread.sleep(1000);
        // Fewer than 5 checks in a second means the loop waits between checks instead of retrying
        // at once.
        assertTrue(checks.get() < 5);
    }

    @Test
    public void setThreadFlagFalseEndsTheHeartbeatLoop() throws Exception {
        start();
        server.await("heartBeat");
        presenter.setThreadFlag(false);
        // With the flag cleared, the interrupt ends the current wait, and the thread must end
        // within 5 s.
        presenter.interrupt();
        presenter.join(5000);
        assertFalse(presenter.isAlive());
    }
}
