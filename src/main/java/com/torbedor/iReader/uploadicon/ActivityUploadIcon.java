/*
 * Shows a three-column grid that first lists the phone's albums, loaded on a background thread,
 * and then lists one album's pictures in the same grid when MSG_ALBUM_IMAGES arrives.
 * showingImages records which list is showing, and Back returns from pictures to albums. Each cell
 * carries its Album as its tag and shares one click listener. Thumbnails load in the background,
 * and a tag check drops results for cells that have since been reused. A picked picture opens
 * ActivityUploadIconEdit for a result, and an OK result is passed on to this activity's caller.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the picture for the avatar: the phone's albums first, an album's pictures after a tap
 * (AlbumClickListener posts them as message 10010); a picture (message 8102) goes to
 * ActivityUploadIconEdit to be cut and uploaded, and its result ends this page.
 */
public class ActivityUploadIcon extends ActivityBase {

    /**
     * Message codes handled in handleMessage; they must match the codes the senders use.
     */
    public static final int MSG_ALBUM_IMAGES = 10010;
    public static final int MSG_IMAGE_PICKED = 8102;
    /**
     * Request code that picks out the edit page's result in onActivityResult.
     */
    private static final int REQUEST_EDIT = 0xbd;
    /**
     * Used both for the grid's column count and to size each cell's height.
     */
    private static final int COLUMNS = 3;

    /**
     * Backing list the adapter reads directly. setItems replaces its contents in place.
     */
    private final List<Album> items = new ArrayList<>();
    /**
     * A single listener for every cell. A cell's album is reachable through the tag set in
     * getView.
     */
    private final AlbumClickListener clickListener = new AlbumClickListener();
    private GridAdapter adapter;
    private TextView titleView;
    /**
     * True while an album's pictures are shown. It decides what Back does.
     */
    private boolean showingImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(this);
        // A generated id is needed so the grid can be placed BELOW the title.
        titleView.setId(View.generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(48));
        // Pushes the title down by the status bar height.
        titleParams.topMargin = Util.getStatusBarHeight();
        root.addView(titleView, titleParams);

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        int gap = Util.dipToPixel2(4);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridParams.addRule(RelativeLayout.BELOW, titleView.getId());
        root.addView(grid, gridParams);
        setContentView(root);
        showAlbums();
    }

    /**
     * The flag and title change at once, but the old items stay until the album load finishes. The
     * result is set through runOnUiThread because the adapter must be changed on the main thread.
     */
    private void showAlbums() {
        showingImages = false;
        titleView.setText("选择相册");
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Album> albums = UploadIconUtil.getAlbums(ActivityUploadIcon.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setItems(albums);
                    }
                });
            }
        });
    }

    /**
     * Clears the list and copies the new items in; a null list leaves the grid empty.
     */
    private void setItems(List<Album> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ALBUM_IMAGES:
                showingImages = true;
                titleView.setText("选择图片");
                // A non-List object gives an empty grid. The cast does not check the element
                // types.
                setItems(msg.obj instanceof List ? (List<Album>) msg.obj : null);
                return true;
            case MSG_IMAGE_PICKED:
                // Any other object is ignored. The album and the upload address go to the edit
                // page.
                if (msg.obj instanceof Album) {
                    Intent intent = new Intent(this, ActivityUploadIconEdit.class);
                    intent.putExtra(Album.Object, (Album) msg.obj);
                    intent.putExtra(Album.UPLOAD_URL, UploadIconUtil.sUploadUrl);
                    startActivityForResult(intent, REQUEST_EDIT);
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the edit page ends this page; a cancel leaves the user on the
        // grid.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Going back from pictures reloads the album list from scratch instead of restoring the
        // earlier one.
        if (showingImages) {
            showAlbums();
            return;
        }
        super.onBackPressed();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Album getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout cell;
            ImageView image;
            TextView name;
            // Only cells built below are reused. Their children must stay in addView order: image
            // at 0, name at 1.
            if (convertView instanceof RelativeLayout) {
                cell = (RelativeLayout) convertView;
                image = (ImageView) cell.getChildAt(0);
                name = (TextView) cell.getChildAt(1);
            } else {
                // Cell height is a third of the grid width, so 1080 px wide gives 360 px. Spacing
                // is not subtracted. Before layout the width is 0, and 110dp is used.
                int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS : Util.dipToPixel2(110);
                cell = new RelativeLayout(ActivityUploadIcon.this);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image = new ImageView(ActivityUploadIcon.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                name = new TextView(ActivityUploadIcon.this);
                name.setTextColor(Color.WHITE);
                name.setBackgroundColor(0x66000000);
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cell.addView(name, nameParams);
                // Set once at creation; reused cells keep the listener and only get a new tag.
                cell.setOnClickListener(clickListener);
            }
            final Album album = items.get(position);
            album.mPosition = position;
            cell.setTag(album);
            // The label shows only for mImageType 0, with the count appended, for example "Camera
            // (42)". Other entries hide it.
            name.setVisibility(album.mImageType == 0 ? View.VISIBLE : View.GONE);
            name.setText(album.mAlbumName + (album.mImageType == 0 ? " (" + album.mNum + ")" : ""));
            loadThumb(image, album);
            return cell;
        }

        /**
         * Clears the old bitmap and tags the view with this album before loading. The posted
         * result is applied only if the tag is still the same album object, so a cell rebound in
         * the meantime drops the stale thumbnail.
         */
        private void loadThumb(final ImageView image, final Album album) {
            image.setImageBitmap(null);
            image.setTag(album);
            BackgroundTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap thumb = UploadIconUtil.getAlbumThumbnail(album, ActivityUploadIcon.this);
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            if (image.getTag() == album) {
                                image.setImageBitmap(thumb);
                            }
                        }
                    });
                }
            });
        }
    }
}
