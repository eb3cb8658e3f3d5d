/*
 * Runs a network check and shows the results as a selectable, scrolling text report. onCreate
 * builds the view and calls startDiagnose. That method writes the connection type at once, then
 * starts a background thread. The thread resolves the host of the app server's base URL, then
 * times an HTTP request to that URL. Each step adds one line through append, which hands the text
 * to the UI thread. onDestroy interrupts the thread.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.net.HttpURLConnection;
import java.net.InetAddress;

/**
 * Network check from the About page: the connection type, name lookup of the app server's host and
 * the time an HTTP request to it takes, shown as a report.
 */
public class NetworkDiagnoseActivity extends ActivityBase {

    private TextView mReportView;
    /**
     * Holds every line written so far, so each update re-sets the whole report. It is only changed
     * inside append's UI-thread runnable.
     */
    private final StringBuilder mReport = new StringBuilder();
    private Thread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        mReportView = new TextView(this);
        // Converts 16dp to pixels; for example, a density of 2.0 gives 32px of padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mReportView.setPadding(padding, padding, padding, padding);
        mReportView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mReportView.setTextIsSelectable(true);
        scrollView.addView(mReportView);
        setContentView(scrollView);
        startDiagnose();
    }

    /**
     * Safe to call from the worker thread, because the update runs on the UI thread. Lines appear
     * in the order they were posted.
     */
    private void append(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReport.append(line).append('\n');
                mReportView.setText(mReport);
            }
        });
    }

    private void startDiagnose() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service or no active network, the report shows the
        // not-connected text.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        append("网络: " + (info != null && info.isConnected() ? info.getTypeName() : "未连接"));
        final String base = URL.URL_BASE_PHP;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String host = android.net.Uri.parse(base).getHost();
                try {
                    long start = System.currentTimeMillis();
                    // The timing covers the whole lookup. On failure the error message is reported
                    // and the HTTP step still runs.
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    StringBuilder sb = new StringBuilder();
                    for (InetAddress a : addresses) {
                        sb.append(a.getHostAddress()).append(' ');
                    }
                    append("域名解析 " + host + ": " + sb.toString().trim() + " (" + (System.currentTimeMillis() - start) + "ms)");
                } catch (Exception e) {
                    append("域名解析 " + host + " 失败: " + e.getMessage());
                }
                HttpURLConnection connection = null;
                try {
                    long start = System.currentTimeMillis();
                    connection = (HttpURLConnection) new java.net.URL(base).openConnection();
                    // Both timeouts are 10 seconds, which limits how long the request can block.
                    // getResponseCode sends the request and waits for the status.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    append("请求 " + base + ": HTTP " + code + " (" + (System.currentTimeMillis() - start) + "ms)");
                } catch (Exception e) {
                    append("请求 " + base + " 失败: " + e.getMessage());
                } finally {
                    // Runs whether or not the request succeeded, so the connection is always
                    // released.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                append("诊断完成");
            }
        }, "network-diagnose");
        mThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mThread != null) {
            mThread.interrupt();
        }
    }
}
