/*
 * Lists the books marked to auto-buy their next chapter. After onCreate loads the layout and
 * stores the root view, initView reads the book array from AutoOrderManager. It reports all their
 * ids in one analytics event. It then shows either a list backed by AutoBuyAdapter or the
 * empty-state view. The empty view comes from a factory looked up through ApiMgr and may be
 * missing, so each use of it is null-checked. The title and screen name both use the
 * setting_auto_buy string.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.api.component.ui.EmptyUI;
import com.dj.cihuai.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;

public class ActivitySettingAutoBuy extends ActivityBase {

    private ListView listView;
    private EmptyUI emptyView;
    private View rootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_auto_buynext);
        // Must be set before initView, because the empty view is created inside this root view.
        rootView = findViewById(R.id.rl_root);
        initView();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onCreate", false);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.auto_buy_next_book_lv);
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        // With no factory registered, emptyView stays null and the empty state shows only as a
        // hidden list.
        if (factory != null) {
            emptyView = factory.create((ViewGroup) rootView);
            emptyView.setNoneTipText("暂无设置“自动订阅下一章”的书");
        }
        // A null array and an empty array both lead to the empty state below.
        JSONArray data = AutoOrderManager.getAutoOrderBooks();
        // report the ids of all auto-buy books, comma separated
        ArrayMap<String, String> map = new ArrayMap<>();
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            try {
                if (data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        String bid = data.getJSONObject(i).optString("BookId");
                        // The comma goes before every id except the first, so books A, B and C
                        // give "A,B,C". A book without BookId adds an empty string, so that case
                        // gives "A,,C".
                        if (i != 0) {
                            bid = ("," + bid);
                        }
                        sb.append(bid);
                    }
                }
            } catch (Exception e) {

            }
        }
        // The event is sent even when there are no books, with an empty bid value.
        map.put("bid", sb.toString());
        BEvent.event("autBuy", map);
        if (data != null && data.length() > 0) {
            listView.setVisibility(View.VISIBLE);
            AutoBuyAdapter adapter = new AutoBuyAdapter(this, data);
            listView.setAdapter(adapter);
            if (emptyView != null) {
                emptyView.hide();
            }
        } else {
            listView.setVisibility(View.GONE);
            if (emptyView != null) {
                emptyView.onNone();
            }
        }
    }

    @Override
    protected String getActTitle() {
        return APP.getString(R.string.setting_auto_buy);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting_auto_buy);
    }

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.setting_auto_buy);
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onStart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.setting.ui.ActivitySettingAutoBuy", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
