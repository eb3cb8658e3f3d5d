package com.dj.cihuai.wifi;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.wifi.http.HttpProcessor;
import com.torbedor.iReader.wifi.liteserver.HttpHandler;
import com.torbedor.iReader.wifi.liteserver.HttpSocketConnection;
import com.torbedor.iReader.wifi.liteserver.LiteHttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The phone side of "send books over Wi-Fi": a small web server on port 10123 that shows an
 * upload page to a browser on the same network and saves the uploaded books into the book folder.
 */
public class WifiTransferPanel {

    private static final String TAG = "WifiTransferPanel";
    public static final int PORT = 10123;

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>WiFi</title></head><body>"
            + "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
            + "<input type=\"file\" name=\"file\" multiple><input type=\"submit\" value=\"Upload\"></form>"
            + "</body></html>";

    private static final WifiTransferPanel sInstance = new WifiTransferPanel();

    private LiteHttpServer server;

    public static WifiTransferPanel getInstance() {
        return sInstance;
    }

    /** Starts the server if it is not running. */
    public synchronized void startUpload() {
        if (server != null && server.isRunning()) {
            return;
        }
        server = new LiteHttpServer(PORT, new HttpHandler() {
            @Override
            public void handle(HttpSocketConnection connection, HttpProcessor processor) throws IOException {
                String path = processor.getPath();
                if ("POST".equalsIgnoreCase(processor.getMethod()) && "/upload".equals(path)) {
                    ArrayList<File> files = processor.saveMultipartFiles(new File(PATH.getBookDir()));
                    JSONArray names = new JSONArray();
                    for (File f : files) {
                        names.put(f.getName());
                    }
                    JSONObject answer = new JSONObject();
                    try {
                        answer.put("code", 0);
                        answer.put("files", names);
                    } catch (Exception ignored) {
                        // only strings and numbers are put
                    }
                    processor.sendResponse(200, "application/json; charset=utf-8",
                            answer.toString().getBytes(StandardCharsets.UTF_8));
                } else if ("GET".equalsIgnoreCase(processor.getMethod()) && ("/".equals(path) || path == null)) {
                    processor.sendResponse(200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8));
                } else {
                    processor.sendResponse(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            LOG.E(TAG, "start: " + e);
            server = null;
        }
    }

    /** Stops the server. */
    public synchronized void release() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
