/*
 * A RecyclerView adapter for the row of pack icons. Each row is a plain ImageView built in code,
 * and binding decodes the pack's icon from ZyEditorHelper.getPackIconPath when that file exists.
 * mSelected holds the highlighted position. A tap calls setSelected, which rebinds the old and new
 * rows, and then reports the position to the PackClickListener. A null pack list is replaced by an
 * empty one, and setPacks redraws every row.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of emoji pack icons under the emoji pages; the selected pack is highlighted.
 */
public class ZyEditorEmotPackAdapter extends RecyclerView.Adapter<ZyEditorEmotPackAdapter.PackHolder> {

    public interface PackClickListener {
        void onPackClick(View v, int position);
    }

    static class PackHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        PackHolder(ImageView itemView) {
            super(itemView);
            icon = itemView;
        }
    }

    private final Context mContext;
    /**
     * The caller's list object is held as is. Changes made to it show only after setPacks or a
     * notify call.
     */
    private List<EmotPackInfo> mPacks;
    private PackClickListener mListener;
    /**
     * Starts at 0, so the first pack is highlighted before any setSelected. It is not
     * range-checked; a position outside the list highlights no row.
     */
    private int mSelected;

    public ZyEditorEmotPackAdapter(Context context, List<EmotPackInfo> packs) {
        mContext = context;
        mPacks = packs == null ? new ArrayList<EmotPackInfo>() : packs;
    }

    public List<EmotPackInfo> getPacks() {
        return mPacks;
    }

    public void setPacks(List<EmotPackInfo> packs) {
        mPacks = packs == null ? new ArrayList<EmotPackInfo>() : packs;
        notifyDataSetChanged();
    }

    public void notifyPackChanged(int position) {
        // This check lets setSelected pass -1 or a position that is now out of range without
        // notifying a row that does not exist.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void setPackClickListener(PackClickListener listener) {
        mListener = listener;
    }

    /** 该位置是一个可选中的表情包 */
    public boolean isSelectablePack(int position) {
        // Entries may be null. A null entry still binds, but it shows no icon.
        return position >= 0 && position < getItemCount() && mPacks.get(position) != null;
    }

    public void setSelected(int position) {
        // Both rows rebind so the highlight moves. For example, going from 2 to 5 refreshes rows 2
        // and 5.
        int old = mSelected;
        mSelected = position;
        notifyPackChanged(old);
        notifyPackChanged(position);
    }

    @NonNull
    @Override
    public PackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView icon = new ImageView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        int w = (int) (52 * density);
        // Each icon is 52dp wide, for example 156px at density 3. Its height follows the list's
        // height.
        icon.setLayoutParams(new RecyclerView.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = (int) (10 * density);
        // Side padding is 10dp and top and bottom padding is half that, 5dp.
        icon.setPadding(padding, padding / 2, padding, padding / 2);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new PackHolder(icon);
    }

    @Override
    public void onBindViewHolder(@NonNull final PackHolder holder, int position) {
        EmotPackInfo pack = mPacks.get(position);
        String path = pack == null ? null : ZyEditorHelper.getPackIconPath(pack.id);
        if (path != null && FILE.isExist(path)) {
            holder.icon.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            // Clearing the image matters because holders are reused. Otherwise a recycled row
            // would keep another pack's icon.
            holder.icon.setImageDrawable(null);
        }
        // Set on every bind, since a reused holder may carry the old highlight. 0x14000000 is a
        // faint translucent black and 0 is fully transparent.
        holder.icon.setBackgroundColor(position == mSelected ? 0x14000000 : 0);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bind, because
                // items may shift after binding. NO_POSITION means the holder is no longer bound
                // to an item, so the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelected(pos);
                if (mListener != null) {
                    mListener.onPackClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPacks == null ? 0 : mPacks.size();
    }
}
