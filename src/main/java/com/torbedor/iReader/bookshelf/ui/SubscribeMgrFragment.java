/*
 * Shows a reminder-management screen: a title bar, a tab strip and a view pager with two
 * SubscribeListFragment pages. The pager adapter creates each page on demand, passing the page
 * index as its type, and registers this fragment as the page's change listener. When any page
 * reports a change, onChanged flags every page created so far for a refresh. Resume, pause and
 * stop are forwarded to the pager's current page. initView looks up views by id, so it runs from
 * onViewCreated after the layout exists.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.adapter.FragmentPagerAdapter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ChannelFragmentClient;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

public class SubscribeMgrFragment extends BaseFragment implements SubscribeListFragment.SubscribeChangeListener {

    private TitleBar titleBar;

    private TabStripView tabStrip;

    private ZYViewPager viewPager;

    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected String getFragmentTitle() {
        return "追更提醒管理";
    }

    @Override
    protected String getFragmentScreenName() {
        return getFragmentTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_tab_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // 10dp converted to pixels, used below as the tab indicator's bottom offset.
        final int padding = Util.dipToPixel2(10);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tabStrip = (TabStripView) findViewById(R.id.tab_strip_selections);
        viewPager = (ZYViewPager) findViewById(R.id.view_pager);

        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The back icon closes the screen, then reports the click to the analytics helper.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // A title bar click does nothing except report itself to the analytics helper.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setTitle("追更提醒管理");

        pagerAdapter = new FragmentPagerAdapter() {

            @Override
            public BaseFragment createFragment(int i) {
                // The page index doubles as the type, so page 0 is type 0 and page 1 is type 1.
                SubscribeListFragment fragment = SubscribeListFragment.newInstance(i);
                fragment.setListener(SubscribeMgrFragment.this);
                return fragment;
            }

            @Override
            public int getCount() {
                // Fixed at two pages, matching the two titles from the tab provider.
                return 2;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        tabStrip.setIndicatorInterpolatorLinear();
        tabStrip.setIndicatorBottomOffset(padding);
        tabStrip.setTabProvider(new TabStripView.TabProvider() {
            @Override
            public String getTitle(int index) {
                // These titles match the ones SubscribeListFragment derives from its type.
                return index == 0 ? "已开启提醒" : "未开启提醒";
            }
        });

        tabStrip.setOnTabClickListener(new TabStripView.OnTabClickListener() {
            @Override
            public void onTabClick(TabStripView tsv, int index) {
                viewPager.setCurrentItem(index);
            }
        });

        // The strip is linked only after the pager has its adapter.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onResume(){
        // Page type and name are set before super.onResume so they are in place when the base
        // class resumes.
        mPageType = "书架";
        mPage=getFragmentScreenName();
        super.onResume();
        // The adapter exists only after initView and the current page may not yet exist, hence
        // both null checks.
        if(pagerAdapter != null && pagerAdapter.getCurFragment() != null){
            pagerAdapter.getCurFragment().onResume();
        }
    }


    @Override
    public void onPause(){
        // The current page is paused after this fragment, unlike resume, where it follows the base
        // class.
        super.onPause();
        if(pagerAdapter != null && pagerAdapter.getCurFragment() != null){
            pagerAdapter.getCurFragment().onPause();
        }
    }


    @Override
    public void onStop(){
        super.onStop();
        if(pagerAdapter != null && pagerAdapter.getCurFragment() != null){
            pagerAdapter.getCurFragment().onStop();
        }
    }

    public static SubscribeMgrFragment newInstance(){
        return new SubscribeMgrFragment();
    }

    @Override
    public void onChanged(int type) {
        // This is only called by pages this adapter created, so pagerAdapter is already set; the
        // type argument is not used.
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ChannelFragmentClient b = pagerAdapter.getFragmentClient(i);
            // Pages not yet created have no client and are skipped; the page that sent the change
            // is flagged along with the others.
            if (b != null) {
                BaseFragment fragment = b.getFragment();
                if (fragment instanceof SubscribeListFragment) {
                    ((SubscribeListFragment) fragment).refreshSubscribe();
                }
            }
        }
    }
}
