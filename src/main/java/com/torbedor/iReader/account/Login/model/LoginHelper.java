/*
 * Static login-screen helpers that enlarge a view's touch area and keep the login type and welfare
 * parameters in SPHelperTemp.
 */
package com.torbedor.iReader.account.Login.model;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.LoginType;

/**
 * Func： 登录助手类
 */

public class LoginHelper {

    /**
     * 扩大触屏区域
     * */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        // Deferred through parent.post, so getHitRect reads the view's bounds when the runnable
        // runs; each edge is pushed outward, e.g. a hit rect spanning 10..50 horizontally with
        // left=right=20 becomes -10..70.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                bounds.top -= top;//把视图的top边往上扩充
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // The parent is looked up again at run time and used only if it is a View; it
                // keeps a single TouchDelegate, so this replaces any earlier one.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    public static LoginType getLoginType() {
        // An unset value reads as 0 before it is mapped through LoginType.valueOf; setLoginType
        // writes the same key.
        int type = SPHelperTemp.getInstance().getInt("login_type", 0);
        return LoginType.valueOf(type);
    }

    public static String getWelfareParams() {
        String params = SPHelperTemp.getInstance().getString("welfare_params", "");
        return params;
    }

    public static void setLoginType(int type) {
        SPHelperTemp.getInstance().setInt("login_type", type);
    }

    public static void setWelfareParams(String params) {
        SPHelperTemp.getInstance().setString("welfare_params", params);
    }
}
