/*
 * Supplies the cells of the share target grid, building each cell in code as a vertical
 * LinearLayout holding an icon over a one-line label. The icon first comes from a bundled drawable
 * chosen by the item's type string; when the item has a name, an image is loaded for it through
 * VolleyLoader and replaces that icon once it arrives. Each cell keeps a ShareItemViewHolder in
 * its tag, and the icon keeps the expected cache path in a second tag, so a recycled cell never
 * shows a bitmap requested for an earlier item.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {
    private List<ShareItem> items;

    /**
     * The application context is stored instead of the one passed in, so the adapter keeps no
     * reference to an Activity.
     */
    private Context context;

    public ShareGridAdapter(List<ShareItem> items, Context context) {
        this.items = items;
        this.context = context.getApplicationContext();
    }

    /**
     * Maps six type keys to drawables; a null item, a null context or any other key returns null,
     * which clears the icon in bindView.
     */
    private Drawable getShareIcon(ShareItem item) {
        Drawable drawable = null;
        if (null == item || context == null) {
            return drawable;
        }
        switch (item.type) {
        case "other":
            drawable = context.getResources().getDrawable(R.drawable.share_icon_other);
            break;
        case "save_image":
            drawable = context.getResources().getDrawable(R.drawable.share_icon_save_image);
            break;
        case "weixin":
            drawable = context.getResources().getDrawable(R.drawable.share_icon_wx);
            break;
        case "weixin_friend":
            drawable = context.getResources().getDrawable(R.drawable.share_icon_wxf);
            break;
        case "qq":
            drawable = context.getResources().getDrawable(R.drawable.share_icon_qq);
            break;
        case "qq_zone":
            drawable = context.getResources().getDrawable(R.drawable.share_icon_qqzone);
            break;
        default:
            break;
        }
        return drawable;
    }

    class ShareItemViewHolder {
        ImageView icon;
        TextView label;
    }

    private void bindView(final ShareItemViewHolder holder, ShareItem item) {
        if (null == item) {
            return;
        }
        holder.icon.setImageDrawable(getShareIcon(item));
        // The name is used as the image source, cached under the cache directory plus its MD5; an
        // empty or null name keeps the type drawable.
        if(!STR.isEmptyNull(item.name)){
            final String localPath = PATH.getCacheDir()
                    + MD5.getMD5(item.name);
            // The tag is set before the request so the callback can tell whether this icon still
            // belongs to the same item.
            holder.icon.setTag(R.id.bitmap_str_key, localPath);
            VolleyLoader.getInstance().get(item.name, localPath, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // The bitmap is applied only if it is not recycled and its cache key still
                    // equals the icon's tag; after the cell is rebound to another item the tag
                    // differs and the late bitmap is dropped.
                    if(!BM.isRecycle(response.mBitmap)
                            && response.mCacheKey.equals(holder.icon.getTag(R.id.bitmap_str_key))){
                        holder.icon.setImageBitmap(response.mBitmap);
                    }
                }

                // On a failed load the type drawable stays in place.
                @Override
                public void onErrorResponse(ErrorVolley error) {
                }});
        }
        holder.label.setText(item.description);
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list reaches List.get unchecked.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ShareItem item = (ShareItem) getItem(position);
        final ShareItemViewHolder holder;
        // A new cell is built only without a recycled view; a recycled view returns its holder
        // from the tag set below.
        if (convertView == null) {
            holder = new ShareItemViewHolder();
            // Cells are 64 dp wide with a 38 dp square icon; the label takes the full cell width.
            int width = Util.dipToPixel(context, 64);
            int imgWH = Util.dipToPixel(context, 38);
            LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.setGravity(Gravity.CENTER);
            ll.setOrientation(LinearLayout.VERTICAL);
            {
                // While pressed, the icon is tinted with item_share_pressed using SRC_ATOP, and
                // the tint is removed on release.
                ImageView icon = new ImageView(context){
                    @Override
                    public void setPressed(boolean pressed) {
                        super.setPressed(pressed);
                        if (pressed) {
                            setColorFilter(getResources().getColor(R.color.item_share_pressed), PorterDuff.Mode.SRC_ATOP);
                        } else  {
                            setColorFilter(null);
                        }
                    }
                };
                ll.addView(icon, new LinearLayout.LayoutParams(imgWH, imgWH));
                ((LinearLayout.LayoutParams)icon.getLayoutParams()).bottomMargin = Util.dipToPixel(context, 8);
                holder.icon = icon;
            }
            {
                TextView label = new TextView(context);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                label.setTextColor(context.getResources().getColor(R.color.color_999999));
                label.setIncludeFontPadding(false);
                label.setGravity(Gravity.CENTER);
                // Long descriptions stay on one line instead of growing the cell.
                label.setSingleLine();
                ll.addView(label, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.label = label;
            }
            view = ll;
        } else {
            view = convertView;
            holder = (ShareItemViewHolder) view.getTag();
        }

        bindView(holder, item);
        // Setting the tag after binding is what lets the recycled-view path read the holder back.
        view.setTag(holder);
        return view;
    }

}
