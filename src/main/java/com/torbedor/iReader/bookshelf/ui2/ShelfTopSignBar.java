/*
 * Horizontal bar at the top of the shelf that shows a sign button, the read time and an edit
 * label. The sign text and any gold reward come from the SignEvent given to setSignInfo, which
 * also refreshes the read-time line. A click on the bar hands the current sign text to the
 * registered listener, and setSignEnabled dims the bar and turns clicking off.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.dj.cihuai.event.SignEvent;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.Util;

public class ShelfTopSignBar extends LinearLayout implements View.OnClickListener {
   private SignClickListener signListener;
   private TextView          signButton;
   private TextView          readTimeView;
   private SignEvent     signInfo;
   private TextView          editButton;

   public ShelfTopSignBar(@NonNull Context context) {
      super(context);
      initView(context);
   }

   public ShelfTopSignBar(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      initView(context);
   }

   private void initView(Context context) {
      LayoutInflater.from(context).inflate(R.layout.shelf_sign_bar_layout, this);
      // Fixed 56dp height with 20dp side margins and 8dp top and bottom margins.
      LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(56));
      layoutParams.rightMargin = layoutParams.leftMargin = Util.dipToPixel2(20);
      layoutParams.bottomMargin = layoutParams.topMargin = Util.dipToPixel2(8);
      setLayoutParams(layoutParams);
      setGravity(Gravity.CENTER_VERTICAL);
      setOrientation(HORIZONTAL);
      readTimeView = findViewById(R.id.Id_shelf_top_time);
      signButton = findViewById(R.id.Id_shelf_top_sign_btn);
      // The edit label is added after the inflated children, so it sits last in the row; it has no
      // click listener of its own.
      editButton = new TextView(context);
      LayoutParams editBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(40));
      editBtnParams.gravity = Gravity.RIGHT;
      editButton.setText("编辑");
      editButton.setTextColor(Color.BLACK);
      editButton.setIncludeFontPadding(false);
      editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      editButton.setLayoutParams(editBtnParams);
      addView(editButton);
      // setOnClickListener also makes the bar clickable, which setSignEnabled(false) can later
      // undo.
      setOnClickListener(this);

      // Without the gold switch the sign button loses its compound drawables.
      if (!APPInitConfig.isGoldSwitch()) {
         signButton.setCompoundDrawables(null, null, null, null);
      }
   }

   private void setBarAlpha(float alpha) {
      setAlpha(alpha);
   }

   private void updateSignButton(SignEvent signInfo) {
      // A null event leaves both the button text and the read time as they were.
      if (signInfo == null) {
         return;
      }
      signButton.setText(signInfo.text);
      updateReadTime();
   }

   /**
    * Re-applies the last stored event and does nothing if none was set yet.
    */
   public void refreshSign() {
      updateSignButton(signInfo);
   }

   public void updateReadTime() {
      if (PluginRely.isLoginSuccess()) {
         int minutes = ReadTimeHelper.getInstance().getCurrentMinutes();
         // A result of -1 from the helper and a logged-out user both show the error text.
         if (minutes == -1) {
            readTimeView.setText(APP.getString(R.string.shelf_digest_readtime_error));
         } else {
            // The gold variant is HTML, so it goes through Html.fromHtml; for example, 30 minutes
            // and a reward of 5 fill both format slots.
            if (signInfo != null && signInfo.goldReward > 0) {
               readTimeView.setText(Html.fromHtml(String.format(APP.getString(R.string.shelf_digest_readtime_gold_str), minutes, signInfo.goldReward)));
            } else {
               readTimeView.setText(String.format(APP.getString(R.string.shelf_digest_readtime_str), minutes));
            }
         }
      } else {
         readTimeView.setText(APP.getString(R.string.shelf_digest_readtime_error));
      }
   }

   public void setSignInfo(SignEvent signInfo) {
      this.signInfo = signInfo;
      updateSignButton(signInfo);
   }

   public void setSignListener(SignClickListener listener) {
      this.signListener = listener;
   }

   public void setSignEnabled(boolean enable) {
      if (enable) {
         setBarAlpha(1f);
         setClickable(true);
      } else {
         // Disabled means 35% opacity and no clicks, so the bar no longer reaches onClick.
         setBarAlpha(0.35f);
         setClickable(false);
      }
   }

   @Override
   @SensorsDataInstrumented
   public void onClick(View v) {
      // A null view is only tracked, not handled.
      if (v == null) {
         SensorsDataAutoTrackHelper.trackViewOnClick(v);
         return;
      }
      if (v == this) {
         if (signListener != null) {
            // Falls back to "去赚钱" when no sign event has been set.
            signListener.onSignAction(signInfo != null ? signInfo.text : "去赚钱");
         }
      }
      // Every non-null click is tracked, whether or not it reached the listener.
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
   }

   public interface SignClickListener {
      void onSignAction(String type);
   }
}
