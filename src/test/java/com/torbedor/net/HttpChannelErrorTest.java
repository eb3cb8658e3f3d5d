/*
 * Checks that an HttpChannel GET to a loopback port where nothing listens, with retries turned
 * off, ends in the error event carrying non-null data.
 */
package com.torbedor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpChannelErrorTest {

    @Test
    public void nothingListeningGivesTheErrorEvent() throws Exception {
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // it with no listener, so the connection is refused.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        HttpChannel channel = new HttpChannel();
        EventRecorder events = new EventRecorder();
        channel.setOnHttpEventListener(events);
        channel.setMaxRetryCount(0);
        channel.getUrlString("http://127.0.0.1:" + port + "/zyapi/app/initConfig");

        // The error event is passed as the wanted one, so awaitAny returns it rather than throwing
        // it as an unexpected error.
        Object[] event = events.awaitAny(HTTP.EVENT_ON_ERROR);
        assertEquals(HTTP.EVENT_ON_ERROR, event[0]);
        assertNotNull(event[1]);
    }
}
