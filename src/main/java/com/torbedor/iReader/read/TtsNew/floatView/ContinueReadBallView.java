/*
 * A continue-reading floating view shown as a ball: it starts collapsed and visible, and does
 * nothing when dismissed.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.view.View;

/**
 * 继续阅读悬浮窗：小球
 */
public class ContinueReadBallView extends ContinueReadFloatingView {

    public ContinueReadBallView(Context context) {
        super(context);
        setExpanded(false);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismissed() {
    }
}
