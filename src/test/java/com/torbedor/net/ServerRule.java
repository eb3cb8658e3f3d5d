package com.torbedor.net;

import com.dj.cihuai.server.AppServer;

import org.junit.rules.ExternalResource;

import java.io.File;

/** Starts the app server replacement on a free loopback port for one test. */
class ServerRule extends ExternalResource {

    AppServer server;

    @Override
    protected void before() throws Throwable {
        if (System.getProperty(AppServer.KEY_DATA) == null) {
            System.setProperty(AppServer.KEY_DATA, new File("stubs/server-data").getAbsolutePath());
        }
        server = AppServer.start(0);
    }

    @Override
    protected void after() {
        server.stop();
    }

    String url(String path) {
        return server.getBaseUrl() + path;
    }
}
