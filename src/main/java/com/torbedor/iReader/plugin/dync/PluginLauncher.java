/*
 * Opens a plugin page described by the public fields mode, targetClass, arguments and pluginName,
 * which the caller fills in before calling a start method. A page is either an Activity started by
 * intent or a BaseFragment. The fragment is pushed onto the current ActivityBase's cover fragment
 * manager, or hosted in ActivityContainer when that is not possible. startPage first tries the
 * non-fullscreen route, which takes precedence over mode whenever the arguments ask for it. Every
 * intent route writes BUNDLE_KEY_SKIP_START_ACTIVITY into the arguments before they are copied
 * into the intent.
 */
package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 用于打开插件Fragment或Activity的工具类
 */
public class PluginLauncher {

    public static final int MODE_ACTIVITY = 1; // 启动Activity模式
    public static final int MODE_FRAGMENT = 2; // 启动Fragment模式

    /**
     * Zero, the initial value, matches neither mode, so the start methods return false (unless the
     * non-fullscreen flag applies in startPage) and createFragment and createIntent return null.
     */
    public int mode = 0;
    /**
     * Either the Activity class to launch in activity mode or the BaseFragment subclass
     * instantiated through its no-argument constructor in fragment mode.
     */
    public Class targetClass;
    /**
     * The start methods write flags into this same Bundle, so the caller's object is changed by
     * launching.
     */
    public Bundle arguments;
    public String pluginName;


    /**
     * Pages flagged BUNDLE_KEY_NOT_FULLSCREEN are hosted in ActivityNotFullScreen whatever the
     * mode. Returning false when the flag is absent lets startPage go on to the mode-based
     * routing.
     */
    private boolean tryStartNotFullScreen(Activity activity, int requestCode) {
        if (arguments != null && arguments.getBoolean("BUNDLE_KEY_NOT_FULLSCREEN", false)) {
            if (activity == null) {
                return false;
            }
            arguments.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
            Intent intent = new Intent(activity, ActivityNotFullScreen.class);
            intent.putExtras(arguments);

            // A requestCode of -1 means the caller wants no result, so a plain startActivity is
            // used.
            if (-1 == requestCode) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }

            Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
            return true;
        }
        return false;
    }

    /**
     * Passes true for pagingEnabledWebFragment, which only matters when the fragment is pushed
     * onto the cover fragment manager.
     */
    public boolean startPageForResult(Activity activity, int requestCode) {
        return startPage(true, activity, requestCode);
    }

    /**
     * Returns true once some page has been started and false for a null activity or an unknown
     * mode. The non-fullscreen check runs first so that its flag wins over mode.
     */
    public boolean startPage(boolean pagingEnabledWebFragment, Activity activity, int requestCode) {
        if (activity == null) {
            return false;
        }

        if (tryStartNotFullScreen(activity, requestCode)) {
            return true;
        }

        int inAnimID, outAnimID;
        if (mode == MODE_ACTIVITY) {
            arguments.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
            activity.startActivityForResult(createIntent(activity), requestCode);
            // ClubPlayerActivity slides in from the bottom and every other activity slides in from
            // the left.
            if (targetClass == ClubPlayerActivity.class) {
                Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.anim_none);
            } else {
                Util.overridePendingTransition(activity, R.anim.push_left_in, 0);
            }
            return true;
        } else if (mode == MODE_FRAGMENT) {
            boolean mBundleKeyNewActivity = arguments != null && arguments.getBoolean("newActivity", false);
            // The fragment is pushed in place only when the activity is an ActivityBase, is the
            // one APP reports as current, and newActivity is not set. Otherwise a new
            // ActivityContainer hosts it.
            if (activity instanceof ActivityBase && activity == APP.getCurrActivity() && !mBundleKeyNewActivity) {
                ((ActivityBase) activity).getCoverFragmentManager().startDyncFragmentForResult(pagingEnabledWebFragment, createFragment(), requestCode);
            } else {
                Intent intent = new Intent(activity, ActivityContainer.class);
                arguments.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
                intent.putExtras(arguments);
                // isFromLogin is true unless the arguments explicitly set newActivity to true.
                intent.putExtra("isFromLogin", arguments == null || !arguments.getBoolean("newActivity"));
                activity.startActivityForResult(intent, requestCode);
                boolean needAnim = arguments.getBoolean("needAnim", true);
                if (needAnim) {
                    // An explicit inAnim or outAnim id wins. Otherwise, for example, with
                    // inBottomAnim true and outBottomAnim absent, the pair is push_bottom_in and
                    // 0.
                    inAnimID = arguments.getInt("inAnim", !arguments.getBoolean("inBottomAnim", false) ? R.anim.push_left_in : R.anim.push_bottom_in);
                    outAnimID = arguments.getInt("outAnim", !arguments.getBoolean("outBottomAnim", false) ? 0 : R.anim.push_bottom_out);
                    Util.overridePendingTransition(activity, inAnimID, outAnimID);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * 创建一个Fragment对象
     */
    public BaseFragment createFragment() {
        // Returns null outside fragment mode so an activity target is never cast to BaseFragment.
        if (mode != MODE_FRAGMENT) {
            return null;
        }
        // The name match ignores case. The PlatForm is attached only when arguments exist.
        if ("pluginweb_djsearch".equalsIgnoreCase(pluginName) && arguments != null) {
            PlatForm platForm = new PlatForm("pluginweb_djsearch");
            arguments.putSerializable("platForm", platForm);
        }

        try {
            // Instantiation needs an accessible no-argument constructor. Any failure goes to
            // CrashHandler.throwCustomCrash, and null is returned if that call comes back.
            BaseFragment baseFragment = (BaseFragment) targetClass.newInstance();
            baseFragment.setArguments(arguments);
            return baseFragment;
        } catch (Throwable throwable) {
            CrashHandler.throwCustomCrash(throwable);
        }
        return null;
    }

    public Intent createIntent(Activity activity) {
        if (mode != MODE_ACTIVITY) {
            return null;
        }
        if ("pluginweb_djsearch".equalsIgnoreCase(pluginName) && arguments != null) {
            PlatForm platForm = new PlatForm("pluginweb_djsearch");
            arguments.putSerializable("platForm", platForm);
        }

        // Without arguments the intent carries no extras at all.
        Intent intent = new Intent(activity, targetClass);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        return intent;
    }

    /**
     * Unlike startPage, this skips the non-fullscreen check and the newActivity flag. It also uses
     * fixed left-slide animations and requests code 0 when pushing a fragment.
     */
    public boolean startPageNoResult(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (mode == MODE_ACTIVITY) {
            arguments.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
            activity.startActivity(createIntent(activity));
            if (targetClass == ClubPlayerActivity.class) {
                Util.overridePendingTransition(activity, R.anim.push_bottom_in, 0);
            } else {
                Util.overridePendingTransition(activity, R.anim.push_left_in, 0);
            }
            return true;
        } else if (mode == MODE_FRAGMENT) {
            if (activity instanceof ActivityBase && activity == APP.getCurrActivity()) {
                ((ActivityBase) activity).getCoverFragmentManager().startDyncFragmentForResult(createFragment(), 0);
            } else {
                arguments.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
                Intent intent = new Intent(activity, ActivityContainer.class);
                intent.putExtras(arguments);
                activity.startActivity(intent);
                Util.overridePendingTransition(activity, R.anim.push_left_in, 0);
            }
            return true;
        }

        return false;
    }
}
