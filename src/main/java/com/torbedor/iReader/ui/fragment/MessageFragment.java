/*
 * Builds the message center screen in code: a title bar whose back arrow closes this fragment, a
 * tab strip, and a ViewPager with two child pages (notices at 0, reminders at 1) that share this
 * fragment's cover stack. Pages load lazily: when a tab is selected, and once after the first
 * layout for the initial tab, loadPage asks the matching page to load, but only while it holds no
 * messages.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

/**
 * The message center (from the mine page and the message entrance): notices and reminders in two
 * tabs; opening a message group shows its own list page.
 */
public class MessageFragment extends BaseFragment {

    /**
     * Pager positions; getItem, getPageTitle and loadPage treat any position other than TAB_NOTICE
     * as the reminder tab.
     */
    private static final int TAB_NOTICE = 0;
    private static final int TAB_REMIND = 1;

    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF3F3F3);

        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setTitle(R.string.message_center);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TabStripView tabStrip = new TabStripView(getActivity());
        tabStrip.setDrawCenter(true);
        tabStrip.setTextTabSize(Util.sp2px(getActivity(), 15));
        tabStrip.setTextTabSelectedSize(Util.sp2px(getActivity(), 17));
        root.addView(tabStrip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(44)));

        mViewPager = new ViewPager(getActivity());
        // FragmentPagerAdapter adds its pages into the pager by view id, so the pager needs a
        // unique id.
        mViewPager.setId(View.generateViewId());
        // Height 0 with weight 1 lets the pager take whatever height the title bar and the 44dp
        // strip leave.
        root.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // Only the visible page is resumed; the neighbouring page is held at STARTED.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                MessageBaseFragment fragment = position == TAB_NOTICE ? new MessageSysNoticeFragment() : new MessageRemindFragment();
                // Pages opened from a tab go into the same stack as this fragment.
                fragment.setCoverFragmentManager(getCoverFragmentManager());
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return APP.getString(position == TAB_NOTICE ? R.string.tab_sys_notifi : R.string.tab_reminder);
            }
        });
        tabStrip.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadPage(position);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so it runs after the pager has added its pages; onPageSelected does not fire for
        // the initial item.
        view.post(new Runnable() {
            @Override
            public void run() {
                loadPage(mViewPager.getCurrentItem());
            }
        });
    }

    /** 切到的分页开始加载 */
    private void loadPage(int position) {
        // Walks the existing child fragments rather than the adapter, so a page not yet created is
        // skipped and nothing is built here.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof MessageBaseFragment) {
                MessageBaseFragment page = (MessageBaseFragment) f;
                boolean notice = page instanceof MessageSysNoticeFragment;
                // Matches page type to tab, e.g. position 1 with a MessageRemindFragment gives
                // false == false; a page that already has messages is not reloaded.
                if ((position == TAB_NOTICE) == notice && page.getMsgCount() == 0) {
                    page.loadWhenAttached();
                }
            }
        }
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.message_center);
    }
}
