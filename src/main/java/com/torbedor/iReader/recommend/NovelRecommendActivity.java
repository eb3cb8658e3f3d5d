/*
 * Hosts the recommendation fragment in a container built in code. The guide flag and the source
 * are copied from the launching intent into the fragment's arguments.
 */
package com.torbedor.iReader.recommend;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.recommend.ui.NovelRecommendFragment;

/**
 * The page of books recommended to a new or returning user (extras "is_from_user_guide",
 * "from_source"); it hosts NovelRecommendFragment.
 */
public class NovelRecommendActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The generated id is what lets the fragment transaction find this container, since the
        // container is not inflated from a layout.
        container.setId(View.generateViewId());
        setContentView(container);
        // A missing intent gives false and a source of 0, the same defaults as absent extras.
        boolean fromGuide = getIntent() != null && getIntent().getBooleanExtra(NovelRecommendFragment.KEY_FROM_USER_GUIDE, false);
        int source = getIntent() == null ? 0 : getIntent().getIntExtra(NovelRecommendFragment.KEY_FROM_SOURCE, 0);
        getSupportFragmentManager().beginTransaction()
                .add(container.getId(), NovelRecommendFragment.newInstance(fromGuide, source))
                .commitAllowingStateLoss();
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }
}
