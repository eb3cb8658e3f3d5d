/*
 * Shows a chapter-end activity banner: one rounded cover image inside a FrameLayout that opens a
 * page when tapped. setCoverData stores the image and target url, and getView builds the view once
 * and loads the cover. applyNightMode changes the alpha and the placeholder. onItemShown records
 * the item id for get_Item tracking, and clicks log click_Item before opening the page. release
 * drops the view so that the next getView rebuilds it.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.RatioCoverView;

import org.json.JSONObject;

/**
 * @Description: 阅读器章尾活动入口
 */
public class WelfareFooter {
    private FrameLayout container;
    private Activity activity;
    /**
     * Read only in updateCover, which runs from createView. So setCoverData must come before the
     * view is first built, or before it is rebuilt after release, for a new image to load.
     */
    private String coverUrl;
    private String url;
    private RatioCoverView cover;
    private int itemId;

    private void updateCover() {
        if (container != null && cover != null) {
            Util.setCover(cover, coverUrl);
        }
        // Runs even when no cover was loaded, so the day or night look is applied every time this
        // method runs.
        applyNightMode(PluginRely.getEnableNight());
    }

    private void openWelfarePage() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("newActivity", true);
        StringBuilder builder = new StringBuilder();
        // Only the default page gets the page event and the welfare and reader parameters; a given
        // url is opened exactly as supplied.
        if (TextUtils.isEmpty(url)) {//没有链接默认跳转福利页面
            mBundle.putString("event_parameter_page", "福利");
            builder.append(URL.URL_WELFARE_DEFAULT);
            builder.append("&").append(MainTabConfig.getWelfareParam()).append("&page_origin=reader");
        } else {
            builder.append(url);
        }
        DynamicPluginLauncher.openUrl(true, activity, builder.toString(), mBundle, 12296, true);
    }

    private void createView(Activity activity) {
        container = new FrameLayout(activity);
        // This local shadows the field until the assignment below. The field must be set before
        // updateCover, which checks it for null.
        RatioCoverView cover = new RatioCoverView(activity);
        cover.setId(R.id.id_book_cover);
        cover.setCornerRadius(Util.dipToPixel2(8));
        cover.setRatio(2.4f);
        // The day-mode placeholder, the same drawable that applyNightMode restores in day mode.
        cover.setDefaultDrawable(new ColorDrawable(0x0d333333));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dipToPixel2(20);
        lp.rightMargin = Util.dipToPixel2(20);
        container.addView(cover, lp);
        this.cover = cover;
        cover.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          @SensorsDataInstrumented
                                                          public void onClick(View v) {
                                                              // Every exit path ends with trackViewOnClick,
                                                              // including the quick-click and no-network returns
                                                              // that skip opening the page.
                                                              if (PluginRely.inQuickClick()) {
                                                                  SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                                  return;
                                                              }
                                                              if (NetUtil.isNetInvalid()) {
                                                                  APP.showToast(R.string.net_error_tips);
                                                                  SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                                  return;
                                                              }
                                                              trackEvent("click_Item");
                                                              openWelfarePage();
                                                              SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                          }
                                                      });
        updateCover();
    }

    private void trackEvent(String eventName) {
        // No event is sent before the view exists, so onItemShown before getView stores the id but
        // sends nothing.
        if (container != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("block", "Item");
                object.put("position", "暑期活动章尾入口");
                object.put("item_id", itemId);
                if (PluginRely.isDebuggable()) {
                    LOG.D("chapter_footer", "暑期活动章尾，触发布点：" + eventName + "--》" + object.toString());
                }
                MineRely.sensorsTrack(eventName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onItemShown(int itemId) {
        this.itemId = itemId;
        trackEvent("get_Item");
    }

    public void applyNightMode(boolean isNightModel) {
        // Returns early before getView. After that, cover is non-null because createView assigns
        // it together with container.
        if (container == null) {
            return;
        }
        if (isNightModel) {
            // Night mode dims the whole banner to 0.55 and uses an opaque dark placeholder. Day
            // mode restores full alpha and the light placeholder.
            container.setAlpha(0.55f);
            cover.setDefaultDrawable(new ColorDrawable(0xff1b1b1b));
        } else {
            container.setAlpha(1f);
            cover.setDefaultDrawable(new ColorDrawable(0x0d333333));
        }
    }

    /**
     * Only stores the values; nothing reloads until updateCover runs inside createView.
     */
    public void setCoverData(String coverUrl, String url) {
        this.coverUrl = coverUrl;
        this.url = url;
    }

    /**
     * Clears only container and activity, so trackEvent and applyNightMode do nothing until
     * getView builds a new view.
     */
    public void release() {
        container = null;
        activity = null;
    }

    /**
     * Stores the latest activity for openWelfarePage and creates the view only when none exists.
     */
    public View getView(Activity activity) {
        this.activity = activity;
        if (container == null) {
            createView(activity);
        }
        return container;
    }
}
