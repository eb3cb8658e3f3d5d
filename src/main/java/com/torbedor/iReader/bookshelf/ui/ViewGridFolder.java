/*
 * A three-column GridView showing one folder's books that forwards taps and long presses to the
 * owning BaseFAVFragment. The fragment is found by walking up the parents to the first view whose
 * tag is a BaseFAVFragment. Each callback receives the cell's first book holder, or null when the
 * cell is not a BookImageView.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torbedor.iReader.bookshelf.item.ShelfBook;

/**
 * 文件夹浮层里一页：一个文件夹内的书（{@link ShelfFolderAdapter}）。
 * 点书打开（编辑态为选择），长按进入编辑态。
 */
public class ViewGridFolder extends GridView {

    private String folderName;

    public ViewGridFolder(Context context) {
        super(context);
        init();
    }

    public ViewGridFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Column count is fixed at 3 regardless of the view's width.
        setNumColumns(3);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseFAVFragment fragment = findFragment();
                // When no ancestor carries the fragment tag, the tap does nothing.
                if (fragment != null) {
                    fragment.onFolderItemClick(getBook(view));
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BaseFAVFragment fragment = findFragment();
                if (fragment == null) {
                    // Without a fragment the long press is reported as unhandled; otherwise it is
                    // consumed.
                    return false;
                }
                fragment.onFolderItemLongClick(getBook(view));
                return true;
            }
        });
    }

    private ShelfBook getBook(View view) {
        // Only the holder at index 0 is used.
        return view instanceof BookImageView ? ((BookImageView) view).getChildHolderAt(0) : null;
    }

    /**
     * 浮层根视图的 tag 是所在的书架页
     */
    private BaseFAVFragment findFragment() {
        ViewParent parent = getParent();
        // Climbs until the parent is no longer a View, such as at the view root, so a grid that is
        // not attached finds nothing and returns null.
        while (parent instanceof View) {
            Object tag = ((View) parent).getTag();
            if (tag instanceof BaseFAVFragment) {
                return (BaseFAVFragment) tag;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * 复用前回到顶部
     */
    public void resetState() {
        // Selecting position 0 scrolls back to the first item.
        setSelection(0);
    }
}
