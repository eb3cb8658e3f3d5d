/*
 * Debug tools screen with three tabs, each backed by a fragment in a ViewPager and labelled
 * through a KsTabLayout. onCreate builds the fragments in title order and sets the adapter. It
 * then checks that the titles match the page count and binds the tab layout to the pager. Only
 * after that does checkVersion compare a_2.b() with a fixed string and warn with a long toast on a
 * mismatch.
 */
package com.kwad.devTools;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cy.library.test_tools.R;
import com.dj.cihuai.util.ChapListCallback;
import com.kwad.devTools.f.b;
import com.kwad.devTools.f.c;
import com.kwad.devTools.widget.KsTabLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class ToolsActivity extends FragmentActivity {
    /**
     * Tab labels in the same order as the fragments added in onCreate; their count must equal the
     * adapter's page count.
     */
    private final String[] titles = {"基础信息", "全局配置", "广告位配置"};
    private final List<Fragment> fragments = new ArrayList<>();

    private void checkVersion() {
        // Only an exact string match passes; the check runs once, after the tabs are bound.
        if (!"3.3.63".equals(a_2.b())) {
            ChapListCallback.showToast(Toast.makeText(this, "测试工具版本与广告sdk版本不匹配，建议改用版本匹配的调试工具", 1));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ksad_activity_tools);
        findViewById(R.id.ksad_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                ToolsActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ViewPager viewPager = (ViewPager) findViewById(R.id.ksad_view_pager);
        KsTabLayout ksTabLayout = (KsTabLayout) findViewById(R.id.ksad_tab_layout);
        this.fragments.add(new com.kwad.devTools.f.a_2());
        this.fragments.add(new b());
        this.fragments.add(new c());
        // The adapter must be set before the checks below, because they read its page count.
        viewPager.setAdapter(new b_2(getSupportFragmentManager(), this.fragments));
        String[] tabTitles = this.titles;
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("viewPager or viewPager adapter cannot be null");
        }
        if (tabTitles == null || tabTitles.length == 0) {
            throw new IllegalStateException("titles cannot be empty");
        }
        // Three titles against three fragments passes; adding a fragment without a matching title
        // reaches the exception below.
        if (tabTitles.length == viewPager.getAdapter().getCount()) {
            // Assigns the pager to b and replaces the contents of a with the titles.
            ksTabLayout.b = viewPager;
            ksTabLayout.a.clear();
            Collections.addAll(ksTabLayout.a, tabTitles);
            // Removing before adding keeps the layout registered only once as a page-change
            // listener on the pager.
            ksTabLayout.b.removeOnPageChangeListener(ksTabLayout);
            ksTabLayout.b.addOnPageChangeListener(ksTabLayout);
            ksTabLayout.a();
            checkVersion();
            return;
        }
        throw new IllegalStateException("titles length must be the same as page count");
    }
}
