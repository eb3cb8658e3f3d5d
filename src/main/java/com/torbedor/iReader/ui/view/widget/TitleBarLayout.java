/*
 * Inflates the title_bar_parent layout into this vertical LinearLayout when constructed. It
 * exposes that layout's toolbar and shader views by id, plus a flag recording whether the shader
 * was last set visible.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.toolbar.ZYToolbar;

public class TitleBarLayout extends LinearLayout {
    public TitleBarLayout(Context context) {
        super(context);
        initView();
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.title_bar_parent, this);
        setOrientation(VERTICAL);
    }

    public View getTitleShader() {
        return findViewById(R.id.title_shader);
    }

    public ZYToolbar getToolbar() {
        return (ZYToolbar) findViewById(R.id.toolbar_layout_id);
    }

    private boolean shaderVisible;

    public boolean isShaderVisible() {
        return shaderVisible;
    }

    public void setShaderVisible(boolean visible) {
        shaderVisible = visible;
        // INVISIBLE rather than GONE keeps the shader's space in the layout; the flag reflects
        // only what was last set here.
        findViewById(R.id.title_shader).setVisibility(shaderVisible ? VISIBLE : INVISIBLE);
    }
}
