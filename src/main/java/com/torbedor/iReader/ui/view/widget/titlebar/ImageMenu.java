/*
 * A Menu whose view is a centred ImageView with 12dp side padding. The icon resource id is kept in
 * mIconRes. It can be set through the builder before the view exists, or with setIcon afterwards,
 * which also updates a view already made.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Icon menu item of a title bar.
 */
public class ImageMenu extends Menu {

    private int mIconRes;

    public void setIcon(int iconRes) {
        mIconRes = iconRes;
        // Before getView has run, mView is null and only the stored id changes. onCreateView then
        // applies it.
        if (mView instanceof ImageView) {
            ((ImageView) mView).setImageResource(iconRes);
        }
    }

    @Override
    protected View onCreateView(Context context) {
        ImageView imageView = new ImageView(context);
        // 0 stands for no icon, so no image is set.
        if (mIconRes != 0) {
            imageView.setImageResource(mIconRes);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, 0, padding, 0);
        return imageView;
    }

    /**
     * The builder writes the fields directly. build returns the same ImageMenu on every call.
     */
    public static class ImageMenuBuilder {
        private final ImageMenu mMenu = new ImageMenu();

        public ImageMenuBuilder icon(int iconRes) {
            mMenu.mIconRes = iconRes;
            return this;
        }

        public ImageMenuBuilder menuItemClick(OnMenuItemListener listener) {
            mMenu.mMenuItemListener = listener;
            return this;
        }

        public ImageMenu build() {
            return mMenu;
        }
    }
}
