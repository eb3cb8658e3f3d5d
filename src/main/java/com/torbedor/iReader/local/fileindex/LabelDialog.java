/*
 * Shows a grid of items in a dialog whose show and dismiss pass through DialogAdHook before
 * reaching Dialog's own methods. onCreate builds the GridView from the adapter and click listener
 * supplied earlier. showInternal reapplies the column count on every show, so a rotation between
 * shows is picked up.
 */
package com.torbedor.iReader.local.fileindex;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dj.cihuai.R;
import com.torbedor.iReader.tools.Util;

public class LabelDialog extends Dialog{
    private GridView gridView;

    /**
     * Must be set through setAdapter before the first show, because onCreate gives it to the grid
     * only once.
     */
    private DialogVisibilityHelper adapter;

    /**
     * Set only by the listener constructor; updateColumns reads it.
     */
    private Context context;

    /**
     * Stays 5 raw pixels with the int constructor; the listener constructor replaces it with 5 dip
     * converted to pixels.
     */
    public int spacing = 5;
    private AdapterView.OnItemClickListener itemClickListener;

    public LabelDialog(Context context, int i) {
        super(context, i);
    }

    /**
     * 插桩方法
     */
    final void showInternal(){
        // On the first show gridView is still null, so this does nothing; onCreate, run from
        // super.show, sets the columns instead.
        updateColumns();
        super.show();
    }

    public DialogVisibilityHelper getAdapter() {
        return adapter;
    }

    public void updateColumns() {
        if (gridView != null) {
            // Landscape uses 7 columns and portrait 4; any other orientation keeps the current
            // count.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                gridView.setNumColumns(7);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridView.setNumColumns(4);
            }
        }
    }


    public void setAdapter(DialogVisibilityHelper adapter) {
        this.adapter = adapter;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_grid_fast);

        gridView = (GridView) findViewById(R.id.gridview_label);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setAdapter(adapter);


        updateColumns();
        setCanceledOnTouchOutside(true);
    }

    public LabelDialog(Context context, AdapterView.OnItemClickListener listener) {
        super(context, R.style.labelDialog);
        this.context = context;
        itemClickListener = listener;
        spacing = Util.dipToPixel(getContext(), 5);
    }

    /**
     * 插桩方法
     */
    final void dismissInternal(){
        super.dismiss();
    }


    @Override
    public void dismiss() {
        // Goes through the hook, which ends in dismissInternal in a finally block, so the dialog
        // closes even if the hook throws.
        DialogAdHook.onDismiss(this);
    }

    @Override
    public void show() {
        DialogAdHook.onShow(this);
    }
}
