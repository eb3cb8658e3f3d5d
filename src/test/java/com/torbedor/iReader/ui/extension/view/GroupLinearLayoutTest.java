/*
 * Checks under Robolectric that setGroupTitle adds a title view to a GroupLinearLayout only when
 * it already has children, and that the title then goes first, ahead of them.
 */
package com.torbedor.iReader.ui.extension.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dj.cihuai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupLinearLayoutTest {

    @Test
    public void groupTitleGoesAboveExistingChildrenOnly() {
        Context context = RuntimeEnvironment.getApplication();
        GroupLinearLayout group = new GroupLinearLayout(context, null);
        group.setGroupTitle(R.string.app_name);
        assertEquals(0, group.getChildCount());

        View child = new View(context);
        group.addView(child);
        // The first call, made on the empty layout, must leave nothing behind, so this second call
        // yields one title plus the child.
        group.setGroupTitle(R.string.app_name);
        assertEquals(2, group.getChildCount());
        // The text is looked up by id because the view at index 0 may be a wrapper holding the
        // text view rather than the text view itself.
        TextView title = group.getChildAt(0).findViewById(R.id.defualt_text);
        assertEquals(context.getString(R.string.app_name), title.getText().toString());
        assertEquals(child, group.getChildAt(1));
    }
}
