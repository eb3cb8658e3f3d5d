/*
 * A LinearLayout whose background comes from a theme attribute when it is built from XML, and
 * which can put a text title in front of its existing children.
 */
package com.torbedor.iReader.ui.extension.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

public class GroupLinearLayout extends LinearLayout {

	private int backgroundResId;

	public GroupLinearLayout(Context context) {
		this(context, null);
	}

	public GroupLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyThemeBackground(context, attrs);
	}

	private void applyThemeBackground(Context context, AttributeSet attrs) {
		// Takes the resource id at index 3 of the themeBackGround styleable, or 0 when none is
		// set; setBackgroundResource(0) leaves the layout with no background. The TypedArray is
		// recycled only after the id has been read.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.themeBackGround, 0, 0);
		backgroundResId = a.getResourceId(3, 0);
		setBackgroundResource(backgroundResId);
		a.recycle();	
	}

	@SuppressLint("RtlHardcoded")
	public void setGroupTitle(int resource){
		// The title is added only when the layout already holds at least one child, and index 0
		// places it ahead of all of them.
		if(this.getChildAt(0) != null){
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View group_title = inflater.inflate(com.dj.cihuai.R.layout.default_text, null);
			TextView title = (TextView)group_title.findViewById(com.dj.cihuai.R.id.defualt_text);
			title.setText(resource);
			this.addView(group_title, 0);
		}	
	}

}
