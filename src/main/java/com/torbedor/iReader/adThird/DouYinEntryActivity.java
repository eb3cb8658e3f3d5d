/*
 * Receives the result of an app-auth request through the open-API handler and passes it to
 * ThirdAuthHelper. onCreate hands the launching intent to the API object. That object then calls
 * onResp with a parsed response or onErrorIntent with a bad intent, and both forward to the helper
 * and close the screen. The lifecycle overrides only wrap super calls in start and end trace
 * markers. The page also gives an analytics screen name and title.
 */
package com.torbedor.iReader.adThird;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends AppCompatActivity implements IApiEventHandler ,ScreenAutoTracker {
 
    /**
     * Stays null if the factory returns null. In that case no handler callback fires and the
     * activity is not finished here.
     */
    DouYinOpenApi douYinApi;
    
    @Override
    public JSONObject getTrackProperties() throws JSONException {
    
        try {
            JSONObject json = new JSONObject();
            json.put("$screen_name", "抖音授权页");
            json.put("$title", "抖音授权页"); //title
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The start marker (true) comes before super and the end marker (false) after it, so the
        // trace covers the superclass work.
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        douYinApi = DouYinOpenApiFactory.create(this);
        if (douYinApi != null)
            douYinApi.handleIntent(getIntent(), this);
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onCreate", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onStart", false);
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        ThirdAuthHelper.handleTiktokResp(resp);
        DouYinEntryActivity.this.finish();
    }
    
    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        /**
         * 错误数据
         */
        ThirdAuthHelper.handleTiktokResp(null);
        DouYinEntryActivity.this.finish();
    }
    
    @Override
    public String getScreenUrl() {
        return null;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.adThird.DouYinEntryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
