package com.vellelor.iReader.ui.activity.SelectBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellelor.iReader.ui.activity.SelectBook2.CollectReadingPreferFragment;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectUserAgeFragment;
import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.tools.Util;

/**
 * 类描述：新用户信息采集页面<br>
 * Page 0 asks the reading preference (male, female, both, or skip), page 1 the age range. The
 * answers are stored when the last page is left; the screen is shown once (sp_key_collect_user_info).
 * The welcome page that opened it goes on to the bookshelf when it resumes.
 */
public class CollectUserInfoActivity extends ActivityBase {

    public static final String KEY_COLLECT_USER_INFO = "sp_key_collect_user_info";
    public static final String KEY_USER_PREFERENCE = "sp_key_collect_user_preference";
    public static final String KEY_USER_AGE = "sp_key_collect_user_age";
    public static final String EXTRA_TARGET_INTENT = "collect_target_intent";

    private static final int PAGE_PREFERENCE = 0;
    private static final int PAGE_AGE = 1;

    private final Fragment[] pages = new Fragment[2];
    private FrameLayout container;
    private int currentPage = -1;

    /**
     * -1 skip, 1 male, 2 female, 0 both
     */
    private int preference = -1;
    /**
     * "0" skipped, otherwise the 1-based index of the age range
     */
    private String age = "0";
    private boolean completed;

    /**
     * Opens the collect pages over the welcome page. target is the intent the welcome page will
     * go on with; it is kept for the record of this launch.
     */
    public static void launch(Activity from, Intent target) {
        Intent intent = new Intent(from, CollectUserInfoActivity.class);
        if (target != null) {
            intent.putExtra(EXTRA_TARGET_INTENT, target);
        }
        from.startActivity(intent);
        Util.overridePendingTransition(from, R.anim.push_right_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        // Shown once: a crash or a kill inside the pages does not bring them back.
        SPHelper.getInstance().setBoolean(KEY_COLLECT_USER_INFO, true);
        switchPage(PAGE_PREFERENCE);
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }

    /**
     * Shows the page at index (0 preference, 1 age); the pages keep their state.
     */
    public void switchPage(int index) {
        if (index < 0 || index >= pages.length || index == currentPage || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentPage >= 0 && pages[currentPage] != null) {
            transaction.hide(pages[currentPage]);
        }
        if (pages[index] == null) {
            pages[index] = index == PAGE_PREFERENCE ? new CollectReadingPreferFragment() : new CollectUserAgeFragment();
            transaction.add(container.getId(), pages[index]);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commitAllowingStateLoss();
        currentPage = index;
    }

    /**
     * Moves to the next page, or ends the collection after the last one.
     */
    public void goNext() {
        if (currentPage < PAGE_AGE) {
            switchPage(currentPage + 1);
        } else {
            complete();
        }
    }

    private void complete() {
        if (completed) {
            return;
        }
        completed = true;
        SPHelper.getInstance().setInt(KEY_USER_PREFERENCE, preference);
        SPHelper.getInstance().setString(KEY_USER_AGE, age);
        if (preference >= 0) {
            // An answered preference also answers the shelf's preference page, which is then not
            // shown; male (1) or female (2) selects that store channel.
            SPHelper.getInstance().setBoolean(SelectBookActivity.KEY_SHOWED_SELECT, true);
            if (preference == 1 || preference == 2) {
                ChannelManager.getInstance().selectCategory(String.valueOf(preference));
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page; on the first page it skips the whole collection.
        if (currentPage > PAGE_PREFERENCE) {
            switchPage(currentPage - 1);
        } else {
            complete();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, 0, R.anim.push_right_out);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }
}
