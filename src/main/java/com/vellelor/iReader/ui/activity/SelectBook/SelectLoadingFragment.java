/*
 * Fragment whose whole view is a BallLoadingLayout. The layout is created and started in
 * onCreateView, then sized to fill the parent and centered in onViewCreated. Lifecycle and
 * visibility callbacks pass through to SensorsDataAutoTrackHelper so screen tracking sees this
 * page. getTrackProperties supplies its screen name and title.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.view.BallLoadingLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectLoadingFragment extends Fragment implements ScreenAutoTracker {

    private BallLoadingLayout loadingLayout;

    /**
     * Does nothing before onCreateView has created the layout; after that it restarts the loading
     * animation.
     */
    public void startLoading() {
        if (loadingLayout != null) {
            loadingLayout.startLoading();
        }
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Any exception while filling the properties is swallowed, and the method then returns
        // null instead of throwing.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("$screen_name", "内置书加载页"); //页面名称
            jsonObject.put("$title", "内置书加载页"); //页面标题
            return jsonObject;
        } catch (Exception e) {
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loading starts as soon as the view is created, before the fragment is attached to its
        // container.
        loadingLayout = new BallLoadingLayout(getContext());
        loadingLayout.startLoading();
        return loadingLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // FrameLayout parameters, filling the parent with centered gravity, are set on the
        // fragment's own root view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        loadingLayout.setLayoutParams(params);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public String getScreenUrl() {
        // No screen URL is supplied to the tracker.
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
