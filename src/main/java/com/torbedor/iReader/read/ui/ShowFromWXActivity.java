/*
 * Receives a ShowMessageFromWX request, handed over through a static field by start, and opens
 * WelcomeActivity, adding a file URI when the request names a usable local file. onCreate handles
 * the request at once, and the activity finishes itself in a finally block and clears the static
 * request, so it shows no screen of its own. The request's extInfo is used as a file name: the
 * file at filePath is renamed to that name in the same folder, and the result is only passed on
 * when its canonical path stays inside that folder. The other lifecycle overrides only wrap their
 * super calls with ActivityAgent traces.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.IOException;

public class ShowFromWXActivity extends ActivityBase {
    /**
     * Holds one pending request between start and onCreate; a later start overwrites it, and it is
     * cleared once handled.
     */
    private static ShowMessageFromWX.Req mReq;

    public static void start(Activity act, ShowMessageFromWX.Req req) {
        // Set before startActivity so the new activity's onCreate can read it.
        mReq = req;
        act.startActivity(new Intent(act, ShowFromWXActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // If mReq is already null, for example when the activity is recreated after handling,
        // reading its message throws and the catch below only logs it before finishing.
        handleWXRequest(mReq);
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onCreate", false);
    }

    /**
     * 处理从微信返回的程序数据
     */
    private void handleWXRequest(ShowMessageFromWX.Req req) {
        try {
            // Any other media type fails this cast and ends in the catch block, launching nothing.
            WXAppExtendObject object = (WXAppExtendObject) req.message.mediaObject;
            String fileName = object.extInfo;

            // Both a path and a name are needed; otherwise the welcome screen is only opened when
            // the bookshelf is not already alive.
            if (!TextUtils.isEmpty(object.filePath) && !TextUtils.isEmpty(fileName)) {
                File file = new File(object.filePath);
                if (file.exists()) {
                    String newPath = FILE.getPath(object.filePath) + fileName;
                    // Rejects names that leave the folder, such as one with parent-directory
                    // parts.
                    boolean inFolder = isWithinFolder(FILE.getPath(object.filePath), newPath);
                    // The result of renameTo is not checked; the existence test below decides
                    // whether the file is passed on.
                    if (inFolder && !object.filePath.equals(newPath)) {
                        file.renameTo(new File(newPath));
                    }
                    File newFile = new File(newPath);
                    if (inFolder && newFile.exists()) {
                        Intent intent = new Intent(this, WelcomeActivity.class);
                        // Brings an existing WelcomeActivity to the top rather than stacking a new
                        // one on top of it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.fromFile(newFile));
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                } else {
                    // The source file is gone, but a file may already exist under the target name,
                    // so it is checked and used if present.
                    String newPath = FILE.getPath(object.filePath) + fileName;
                    File newFile = new File(newPath);
                    if (isWithinFolder(FILE.getPath(object.filePath), newPath) && newFile.exists()) {
                        Intent intent = new Intent(this, WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.fromFile(newFile));
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                }
            } else {
                // Avoids relaunching the app when the bookshelf screen is already running.
                if (!ActivityBookShelf.sShelfAlive) {
                    startActivity(new Intent(this, WelcomeActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReq = null;
            finish();
        }
    }

    /**
     * Compares canonical paths, so parent-directory parts and links are resolved first; the
     * separator added to the base stops a sibling such as folder "/a/b" with path "/a/bc/x" from
     * matching, since "/a/bc/x" does not start with "/a/b/". May throw IOException, which the
     * caller's catch handles.
     */
    private static boolean isWithinFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ShowFromWXActivity", "onRestart", false);
    }
}
