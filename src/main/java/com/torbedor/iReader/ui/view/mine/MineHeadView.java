/*
 * Shows the header of the "mine" page and switches it between a logged-in layout and a logged-out
 * layout. initView inflates the layout and binds every child view once. The host then drives the
 * state through showLoginState or setUserInfo on one side and showUnloginState on the other; these
 * toggle the two sub-layouts, the badges and which of the two play-entry views is shown. The
 * avatar is loaded asynchronously from the account's URL, and a tag on the avatar view lets stale
 * responses be dropped. Clicks on the login button, avatar, arrow and level label go to a
 * MineHeadListener that the host supplies.
 */
package com.torbedor.iReader.ui.view.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.playentry.FloatClickTracker;
import com.dj.cihuai.userinfo.DialogVisibilityHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.widget.FlowLayout;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

public class MineHeadView extends LinearLayout implements View.OnClickListener {
    private FlowLayout flowLayout;
    private AvatartFrameView avatarView;
    private TextView todayTimeText, totalTimeText, bookCountText;
    private TextView arrowView;
    private TextView notLoginText;
    private TextView titleText;
    private TextView levelText;
    private View vipView;
    private View isVView;
    private View loginView;
    private View unloginView;
    private View loginButton;
    /**
     * Receives the click actions; while it is null, clicks are only reported to analytics.
     */
    private MineHeadListener listener;
    private PlayTrendsView loginPlayTrendsView;
    private PlayTrendsView unloginPlayTrendsView;

    public MineHeadView(Context context) {
        super(context);
    }

    public MineHeadView(Context context, AttributeSet set) {
        super(context, set);
        // Inflates the layout into this view and binds every child field, which the public methods
        // below then dereference.
        initView();
    }

    private void initView() {
        APP.getLayoutInflater(getContext()).inflate(R.layout.me_head_view, this);
        titleText = findViewById(cn.jy.ad.sdk.R.id.title);
        flowLayout = findViewById(R.id.mine_head_flow);
        loginButton = findViewById(R.id.btn_login);
        avatarView = findViewById(R.id.avatar);
        arrowView = findViewById(R.id.arrow);
        vipView = findViewById(R.id.me_head_vip);
        levelText = findViewById(R.id.me_head_lv);
        isVView = findViewById(R.id.me_head_isV);
        todayTimeText = findViewById(R.id.me_head_time_tody);
        totalTimeText = findViewById(R.id.me_head_time_total);
        bookCountText = findViewById(R.id.me_head_book_count);
        notLoginText = findViewById(R.id.tv_not_login);
        loginPlayTrendsView = findViewById(R.id.audio_playentry_mine_login);
        unloginPlayTrendsView = findViewById(R.id.audio_playentry_mine_unlogin);
        notLoginText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_desc_text_color));
        loginView = findViewById(R.id.me_head_login);
        unloginView = findViewById(R.id.me_head_unlogin);
        // Start in the logged-out look: the logged-in block and all badges are hidden, and only
        // the logged-out play entry is shown.
        loginView.setVisibility(GONE);
        vipView.setVisibility(GONE);
        isVView.setVisibility(GONE);
        levelText.setVisibility(GONE);
        FloatClickTracker.showPlayView(unloginPlayTrendsView);
        flowLayout.setMaxLines(3);
        Bitmap bitmap = BM.getOvalBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile_default_avatar_slide));
        // The result of BM.getOvalBitmap is applied only when it is non-null; otherwise the image
        // from the layout stays.
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
        avatarView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        arrowView.setOnClickListener(this);
        levelText.setOnClickListener(this);
    }

    public void setListener(MineHeadListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    public void setTodayReadTime(int v) {
        // Concatenating with an empty string gives the decimal text of the int, so 45 is shown as
        // "45".
        todayTimeText.setText(v + "");
    }

    /**
     * Fills the logged-in header from the helper's fields and shows the VIP and V badges only when
     * their flags are set; unlike showLoginState it leaves the avatar untouched.
     */
    public void setUserInfo(DialogVisibilityHelper helper) {
        loginView.setVisibility(VISIBLE);
        unloginView.setVisibility(GONE);
        switchPlayEntry(true);
        titleText.setText(helper.title);
        vipView.setVisibility(helper.vip ? VISIBLE : GONE);
        levelText.setVisibility(VISIBLE);
        levelText.setText(helper.level);
        isVView.setVisibility(helper.isV ? VISIBLE : GONE);
        totalTimeText.setText(String.valueOf(helper.totalTime));
        bookCountText.setText(String.valueOf(helper.bookCount));
    }

    /**
     * Undoes everything setUserInfo shows: badges are hidden, both counters show a dash and the
     * title becomes a fixed Chinese text meaning not logged in.
     */
    public void showUnloginState() {
        loginView.setVisibility(GONE);
        vipView.setVisibility(GONE);
        isVView.setVisibility(GONE);
        levelText.setVisibility(GONE);
        totalTimeText.setText("-");
        bookCountText.setText("-");
        unloginView.setVisibility(VISIBLE);
        switchPlayEntry(false);
        titleText.setText("未登录");
    }

    public void refreshAvatarFrame() {
        // Null guard, so this call does nothing on a view whose children were never bound.
        if (avatarView != null) avatarView.setSelfFrame();
    }


    public void hidePlayEntries() {
        FloatClickTracker.hidePlayView(unloginPlayTrendsView);
        FloatClickTracker.hidePlayView(loginPlayTrendsView);
    }

    public void refreshTheme() {
        if (notLoginText != null)
            notLoginText.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_desc_text_color));
    }

    /**
     * Keeps exactly one play entry visible: the one matching isLogin is shown and the other is
     * hidden.
     */
    private void switchPlayEntry(boolean isLogin) {
        if (isLogin) {
            FloatClickTracker.showPlayView(loginPlayTrendsView);
            FloatClickTracker.hidePlayView(unloginPlayTrendsView);
        } else {
            FloatClickTracker.showPlayView(unloginPlayTrendsView);
            FloatClickTracker.hidePlayView(loginPlayTrendsView);
        }
    }

    /**
     * Title and avatar come from the Account singleton, while the badges and counters keep
     * whatever they last showed.
     */
    public void showLoginState() {
        loginView.setVisibility(VISIBLE);
        unloginView.setVisibility(GONE);
        switchPlayEntry(true);
        titleText.setText(Account.getInstance().getDisplayName());
        loadAvatar(Account.getInstance().getAvatarUrl());
    }

    private void loadAvatar(String iconUrl) {
        // A null or empty URL falls back to the bundled default avatar without any network
        // request.
        if (TextUtils.isEmpty(iconUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_default_avatar_slide);
            setAvatarBitmap(bitmap);
            return;
        }
        // The URL's hash is stored as the avatar view's tag so that a response can be matched to
        // the latest request.
        String tagMd5 = FileDownloadConfig.getDownloadFullIconPathHashCode(iconUrl);
        avatarView.setTag(R.id.bitmap_str_key, tagMd5);
        VolleyLoader.getInstance().get(iconUrl, tagMd5, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_default_avatar_slide);
                setAvatarBitmap(bitmap);
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Nothing is drawn when BM.isRecycle reports true for the delivered bitmap.
                if (BM.isRecycle(response.mBitmap)) {
                    return;
                }
                // If loadAvatar ran again with another URL, the tag now holds the newer hash, so
                // this older response is dropped.
                if (response.mCacheKey.equals(avatarView.getTag(R.id.bitmap_str_key))) {
                    setAvatarBitmap(response.getBitmap());
                }
            }
        });
    }

    public void resetTimeText() {
        totalTimeText.setText("-");
        bookCountText.setText("-");
    }

    /**
     * Posting to the view's message queue runs the conversion and setImageBitmap on the UI thread,
     * whatever thread delivered the bitmap; a null result keeps the previous image.
     */
    private void setAvatarBitmap(final Bitmap bitmap) {
        this.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap1 = BM.getOvalBitmap(bitmap);
                if (bitmap1 != null) {
                    avatarView.setImageBitmap(bitmap1);
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Without a listener the click is still reported to SensorsDataAutoTrackHelper, but no
        // action runs.
        if (listener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view == loginButton) {
            listener.login();
            BEvent.event("click_login");

        } else if (view == avatarView || view == arrowView) {
            listener.onAvatarClick();
        } else if (view == levelText) {
            listener.onLevelClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a background that is already a WaveDrawable is rebuilt, sized to the new w by h and
        // colored from the current theme; any other background is left alone.
        if (getBackground() != null && getBackground() instanceof WaveDrawable) {
            WaveDrawable waveDrawable = new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color));
            waveDrawable.setBounds(0, 0, w, h);
            waveDrawable.prepare();
            setBackgroundDrawable(waveDrawable);
        }
    }

    /**
     * Actions the host implements for the clickable parts of the header.
     */
    public interface MineHeadListener {
        void login();

        void onAvatarClick();

        void onLevelClick();
    }

}
