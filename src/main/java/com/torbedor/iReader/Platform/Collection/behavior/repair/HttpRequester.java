/*
 * Sends one HTTP GET or POST through HttpURLConnection and returns the status code and body as an
 * HttpResponse. The caller picks the method in the constructor, may set form params, a raw body
 * and the gzip flag, then calls execute. The setters only store state, so they take effect only
 * when called before execute. execute rewrites the URL through Utils.transformUrl and DnsManager,
 * opens a connection with 5-second timeouts, lets configureMethod write any POST body, then reads
 * the whole response into memory.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import androidx.collection.ArrayMap;

import com.dj.cihuai.dns.DnsManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequester {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final String ENCODING = "UTF-8";
    public static final int TIMEOUT_MS = 5000;

    private static final String CONTENT_TYPE = "Content-Type";
    private ArrayMap<String, String> params;
    private byte[] rawBody;
    private int method = 0;
    private boolean gzip = false;

    public HttpRequester(int method) {
        this.method = method;
    }

    /**
     * Joins entries as key=value pairs separated by "&", each key and value URL-encoded in the
     * given charset; for example {a=1, b=x y} gives a=1&b=x+y, in the map's iteration order.
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        }
        return encodedParams.toString().getBytes(paramsEncoding);
    }

    /**
     * Copies the response into memory in 1 KB chunks until read returns -1; both streams are
     * closed in finally whether reading succeeds or throws.
     */
    private byte[] readStream(HttpURLConnection con) throws IOException {
        InputStream stream = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            stream = con.getInputStream();
            if (null != stream) {
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } else {
                throw new IOException("Could not retrieve inputStream from HttpUrlConnection.");
            }
        } finally {
            Util.close(stream);
            Util.close(out);
        }
    }

    /**
     * GET only sets the verb. POST sets the verb, the content type and the optional gzip header
     * and writes the body, but only when buildBody returns non-null; with no body the connection
     * keeps its default verb. Any other method value throws IllegalStateException.
     */
    private void configureMethod(HttpURLConnection con, int method) throws IOException {
        switch (method) {
            case METHOD_GET:
                con.setRequestMethod("GET");
                break;
            case METHOD_POST:
                byte[] body = buildBody();
                if (null != body) {
                    // Prepare output. There is no need to set Content-Length explicitly,
                    // since this is handled by HttpURLConnection using the size of the prepared output stream.
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.addRequestProperty(CONTENT_TYPE, getContentType());
                    if (gzip) {
                        // Only the header is added here; the body is written as given, so a gzip
                        // request needs already compressed bytes from setRawBody.
                        con.addRequestProperty("content-encoding", "gzip");
                    }
                    DataOutputStream out = new DataOutputStream(con.getOutputStream());
                    out.write(body);
                    out.close();
                }
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * The same form-encoded type is sent when the body comes from setRawBody.
     */
    private String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + ENCODING;
    }

    /**
     * Non-empty params take precedence over rawBody; with neither, null is returned and
     * configureMethod writes no body.
     */
    private byte[] buildBody() throws UnsupportedEncodingException {
        byte[] body = null;
        if (null != params && params.size() > 0) {
            body = encodeParams(params, ENCODING);
        } else if (null != rawBody) {
            body = rawBody;
        }
        return body;
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Connect and read each get 5000 ms, so a stalled request fails with an IOException
        // instead of blocking.
        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        con.setUseCaches(false);
        con.setDoInput(true);
        return con;
    }

    public void setParams(ArrayMap<String, String> params) {
        this.params = params;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setRawBody(byte[] body) {
        rawBody = body;
    }


    public HttpResponse execute(final String url) throws IOException {
        // The URL is transformed first and its host then resolved by DnsManager; both forms are
        // written to the log file.
        String reportUrl = Utils.transformUrl(url);
        LOG.log2File(reportUrl);
        String urlByDns = DnsManager.getInstance().resolveUrl(reportUrl);
        URL urlObj = new URL(urlByDns);
        LOG.log2File(urlByDns);
        HttpURLConnection con = openConnection(urlObj);
        // Configure method and stream.
        configureMethod(con, method);
        int responseCode = con.getResponseCode();
        // getResponseCode returns -1 when the reply is not valid HTTP; that case throws instead of
        // reading a body.
        if (-1 != responseCode) {
            byte[] body = readStream(con);
            HttpResponse res = new HttpResponse(responseCode, body);
            con.disconnect();
            return res;
        } else {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
    }
}
