/*
 * Hosts the login flow: it puts LoginFragment, built from the launch extras, into a plain
 * FrameLayout and closes when that first fragment closes. On finish, the caller gets the same
 * extras back, with RESULT_OK if an account is logged in at that moment and RESULT_CANCELED
 * otherwise.
 */
package com.torbedor.iReader.account.Login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 登录页的宿主：以启动参数（LauncherBy、LauncherFor、launcherExtraParam、data...）打开 LoginFragment。
 * 登录页关闭时结束；已登录时返回 RESULT_OK，结果里带回启动参数。
 */
public class LoginActivity extends ActivityBase {

    private BaseFragment rootFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        // Kept so onLoginPageClosed can tell the first page from fragments stacked on top of it.
        rootFragment = LoginFragment.newInstance(getIntent().getExtras());
        getCoverFragmentManager().startFragment(rootFragment, content);
    }

    /**
     * 首个登录页关闭时结束本页
     */
    public void onLoginPageClosed(BaseFragment fragment) {
        // Closing a stacked page leaves the activity open. The isFinishing check avoids a second
        // finish call.
        if (fragment == rootFragment && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        // The result depends on login state when finish runs, not on how the flow ended; a user
        // who was already logged in and backs out still returns RESULT_OK.
        setResult(Account.getInstance().isLogin() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        super.finish();
    }
}
