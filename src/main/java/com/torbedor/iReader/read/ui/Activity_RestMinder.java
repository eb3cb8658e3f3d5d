/*
 * Builds a full-screen overlay in code, with no layout file: a vertical, centred LinearLayout on a
 * translucent black background holding three white text views (a title, a message and a close
 * label). The minute count in the message comes from the read config when the screen is created. A
 * click anywhere on the root finishes the activity.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The rest reminder: shown over the reader each time the reading time set in the settings
 * (mRestMindTime, minutes) has passed; a tap anywhere closes it.
 */
public class Activity_RestMinder extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, so the message keeps this value even if the setting changes while the
        // screen is open.
        int minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        // 24 dp converted to pixels; the views below use it for side padding and half of it for
        // vertical gaps.
        int pad = Util.dipToPixel2(this, 24);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 0xCC alpha is about 80% opaque, so the reader stays faintly visible behind the text.
        root.setBackgroundColor(0xCC000000);

        TextView title = new TextView(this);
        title.setText("休息一下吧");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(this);
        // The count is put straight into the sentence, so a setting of 30 shows the number 30
        // between the two phrases.
        message.setText("您已连续阅读" + minutes + "分钟，让眼睛休息一会儿");
        message.setTextColor(Color.WHITE);
        message.setTextSize(15);
        message.setGravity(Gravity.CENTER);
        message.setPadding(pad, pad / 2, pad, pad);
        root.addView(message);

        TextView close = new TextView(this);
        close.setText("知道了");
        close.setTextColor(Color.WHITE);
        close.setTextSize(16);
        close.setGravity(Gravity.CENTER);
        close.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(close);

        // The listener sits on the root, so a tap on any child view or on the empty background
        // closes the screen.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
    }
}
