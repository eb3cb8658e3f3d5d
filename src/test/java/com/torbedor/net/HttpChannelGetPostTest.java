/*
 * Runs HttpChannel and HttpsChannel against the local AppServer that ServerRule starts and stops
 * around each test. A GET of the init config must return JSON with code 0 and a readBookType key
 * in its body. Two POSTs of the same device form must return the same account name. Each answer is
 * taken from the finish-string event through an EventRecorder, which fails the test on an error
 * event or after 20 seconds.
 */
package com.torbedor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpChannelGetPostTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void getDeliversTheInitConfigAsString() throws Exception {
        HttpChannel channel = new HttpChannel();
        EventRecorder events = new EventRecorder();
        channel.setOnHttpEventListener(events);
        // server.url prefixes the server's base URL, so the request goes to the loopback port
        // picked when the rule started.
        channel.getUrlString(server.url("/zyapi/app/initConfig?usr=i100001"));

        JSONObject answer = JSON.parseObject((String) events.await(HTTP.EVENT_ON_FINISH_STRING));
        assertEquals(0, answer.getIntValue("code"));
        assertTrue(answer.getJSONObject("body").containsKey("readBookType"));
    }

    @Test
    public void postRegistersADeviceOnceAndRemembersIt() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("imei", "test-device-1");
        form.put("device", "robolectric");

        String first = register(form);
        // The identical form is sent again; it must be matched to the account made by the first
        // call, not given a new one.
        String second = register(form);
        assertTrue(first.startsWith("i"));
        assertEquals(first, second);
    }

    private String register(Map<String, String> form) throws Exception {
        final EventRecorder events = new EventRecorder();
        // HttpsChannel's listener has no channel argument, so events are forwarded with a null
        // channel, which EventRecorder never reads.
        HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                events.onHttpEvent(null, event, data);
            }
        });
        channel.onPost(server.url("/zyapi/account/register"), form);
        JSONObject answer = JSON.parseObject((String) events.await(HTTP.EVENT_ON_FINISH_STRING));
        assertEquals(0, answer.getIntValue("code"));
        return answer.getJSONObject("body").getString("name");
    }
}
