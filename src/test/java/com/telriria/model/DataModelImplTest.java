/*
 * Checks the request that each DataModelImpl call sends to TestServer: the exact path under
 * /DMCenter, the token header and the body text. Callbacks are null and TestServer serves its
 * default {"code":200}, so only the outgoing side is tested. The calls run one at a time, each
 * awaited before the next.
 */
package com.telriria.model;

import static org.junit.Assert.assertEquals;

import com.telriria.TestServer;
import com.telriria.bean.DealConfigParamBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DataModelImplTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.server.shutdown();
    }

    /**
     * await takes the first matching request not yet taken, so each check sees its own call; the
     * path must match exactly, query included.
     */
    private void assertSent(String path, String token, String body) throws InterruptedException {
        RecordedRequest request = server.await(path);
        assertEquals("/DMCenter" + path, request.getPath());
        assertEquals(token, request.getHeader("token"));
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    public void eachCallPostsToTheServerSettingWithItsToken() throws Exception {
        DataModelImpl model = new DataModelImpl();
        // The token request has no token header and sends the JSON it is given unchanged.
        model.getTokenFromService("{\"deviceId\":\"d1\"}", null);
        assertSent("/a/api/v2/token", null, "{\"deviceId\":\"d1\"}");
        // "name|password" is split at the bar into form fields, with mobileLogin=true added after
        // them.
        model.userLogin("alice|secret", null);
        assertSent("/a/login?__ajax", null, "username=alice&password=secret&mobileLogin=true");
        // Logout sends the device id as a uuid form field.
        model.deviceLogOut("tok", "d1", null);
        assertSent("/a/api/v2/logOut", "tok", "uuid=d1");
        model.pushInfoDevice("{\"deviceId\":\"d1\"}", "d1", "tok", null);
        assertSent("/a/api/v2/pushInfoDevice", "tok", "{\"deviceId\":\"d1\"}");
        // pushMessage builds its own JSON from the message, type and device id, in that key order.
        model.pushMessage("d1", "tok", "hello", "1", null);
        assertSent("/a/api/v2/pushMessage", "tok", "{\"message\":\"hello\",\"type\":\"1\",\"deviceUuid\":\"d1\"}");
        model.userPushConfig("tok", "alice", "config", null);
        assertSent("/a/api/v2/pushConfig", "tok", "userName=alice&msg=config");
        model.heartBeat("tok", "{\"uuid\":\"d1\"}", null);
        assertSent("/a/api/v2/heartBeat", "tok", "{\"uuid\":\"d1\"}");
        // The device id is wrapped in JSON as deviceId.
        model.getDealConfig("d1", "tok", null);
        assertSent("/a/api/v2/getDealConfig", "tok", "{\"deviceId\":\"d1\"}");
        // An empty DealConfigParamBean is sent as {}, so its unset fields are left out.
        model.getDeviceConfig("tok", new DealConfigParamBean(), null);
        assertSent("/a/api/v2/getDeviceConfig", "tok", "{}");
    }
}
