/*
 * Runs one runtime-permission request for a caller. launch packs two request codes and the
 * permission list into the intent, and onCreate asks the system, or below API level M counts every
 * permission as granted. Every path ends in deliver, which hands the grant results to
 * PermissionUtils under the first code and closes the screen.
 */
package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dj.cihuai.permission.PermissionUtils;
import com.torbedor.iReader.app.APP;

/**
 * A window-less screen that asks for runtime permissions and hands the result to
 * {@link PermissionUtils#onRequestPermissionsResult(int, int[])}.
 */
public class PermissionActivity extends Activity {

    /**
     * Intent extra keys; launch writes them and onCreate reads them back, so the two must stay in
     * step.
     */
    private static final String KEY_PERMISSION_REQUEST_CODE = "permissionRequestCode";
    private static final String KEY_REQUEST_CODE = "requestCode";
    private static final String KEY_PERMISSIONS = "permissions";

    /**
     * Code under which PermissionUtils matches the result to its callback; it is -1 when the extra
     * is absent.
     */
    private int mPermissionRequestCode;

    /**
     * @param permissionRequestCode PermissionUtils 记录回调用的号
     * @param requestCode           调用方的请求号
     */
    public static void launch(int permissionRequestCode, int requestCode, String[] permissions) {
        Activity current = APP.getCurrActivity();
        // With no current activity the application context starts the screen, and a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        Context context = current != null ? current : APP.getAppContext();
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSION_REQUEST_CODE, permissionRequestCode);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Only an activity can override its transition, so the open animation is suppressed just
        // when a current activity exists.
        if (current != null) {
            current.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionRequestCode = getIntent().getIntExtra(KEY_PERMISSION_REQUEST_CODE, -1);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // A null or empty list still reports back, with an empty result array, so the caller's
        // callback is not left waiting.
        if (permissions == null || permissions.length == 0) {
            deliver(new int[0]);
            return;
        }
        // After recreation the request is not raised again, because the pending request's result
        // is still delivered to the new instance through onRequestPermissionsResult.
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The caller's requestCode goes to the system, while the result is routed by
                // mPermissionRequestCode and the returned code is ignored.
                requestPermissions(permissions, getIntent().getIntExtra(KEY_REQUEST_CODE, 0));
            } else {
                // Below API level M permissions are granted at install, so each entry is reported
                // as PERMISSION_GRANTED, for example three permissions give {GRANTED, GRANTED,
                // GRANTED}.
                int[] granted = new int[permissions.length];
                for (int i = 0; i < granted.length; i++) {
                    granted[i] = PackageManager.PERMISSION_GRANTED;
                }
                deliver(granted);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the system interrupts the request, and it is passed on
        // unchanged.
        deliver(grantResults);
    }

    /**
     * Reports before finishing, so the callback runs while this screen is still alive, then closes
     * with no exit animation.
     */
    private void deliver(int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(mPermissionRequestCode, grantResults);
        finish();
        overridePendingTransition(0, 0);
    }
}
