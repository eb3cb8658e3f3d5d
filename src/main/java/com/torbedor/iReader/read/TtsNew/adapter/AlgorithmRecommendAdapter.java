/*
 * Shows VoiceRecommended.Book items in a RecyclerView. Each row is built in code: the book name
 * and author on the left, a 听 button on the right. setData swaps the whole list and redraws it,
 * turning null into an empty list. Row taps and button taps go to an optional BookClickListener
 * with the current adapter position and the book that was bound.
 */
package com.torbedor.iReader.read.TtsNew.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.bean.VoiceRecommended;

import java.util.ArrayList;
import java.util.List;

/**
 * 算法推荐的书：每行书名和作者，右边“听”按钮
 */
public class AlgorithmRecommendAdapter extends RecyclerView.Adapter<AlgorithmRecommendAdapter.BookHolder> {

    public interface BookClickListener {
        void onBookClick(int position, VoiceRecommended.Book book);

        void onPlayClick(int position, VoiceRecommended.Book book);
    }

    private final Context context;
    private List<VoiceRecommended.Book> data = new ArrayList<>();
    private BookClickListener listener;

    public AlgorithmRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VoiceRecommended.Book> books) {
        // Null becomes a new empty list so getItemCount and binding never see null. A non-null
        // list is kept by reference, so later changes to it appear only after another notify.
        data = books == null ? new ArrayList<VoiceRecommended.Book>() : books;
        notifyDataSetChanged();
    }

    public List<VoiceRecommended.Book> getData() {
        return data;
    }

    public void setOnBookClickListener(BookClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same holder, so viewType is ignored and parent is not used for
        // inflation.
        return new BookHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookHolder holder, int position) {
        // The book is captured at bind time, so a click reports the book shown in that row even if
        // data was replaced before the tap.
        final VoiceRecommended.Book book = data.get(position);
        holder.name.setText(book.getBookName());
        holder.author.setText(book.getAuthor());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it reflects moves since binding; it
                    // is NO_POSITION (-1) while the row is being removed.
                    listener.onBookClick(holder.getAdapterPosition(), book);
                }
            }
        });
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(holder.getAdapterPosition(), book);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView author;
        final TextView play;

        BookHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 10dp in pixels; for example, density 2.0 gives 20px for the row's top and bottom
            // padding.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(0, pad, 0, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTextSize(15);
            author = new TextView(context);
            author.setTextSize(12);
            texts.addView(name);
            texts.addView(author);
            // Width 0 with weight 1 gives the text column all the space the 听 button does not
            // take.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            play = new TextView(context);
            play.setText("听");
            // With pad at 20px the button gets 20px left and right and 10px top and bottom.
            play.setPadding(pad, pad / 2, pad, pad / 2);
            row.addView(play);
        }
    }
}
