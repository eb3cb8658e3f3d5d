/*
 * Lays out an optional left end, an IreaderSeekBar taking the remaining width, and an optional
 * right end, all rebuilt from scratch by build. Drag moves go to the listener's adjust, and the
 * finished drag goes to onSeek. A tap on an end calls step, which reports adjust, and onSeek
 * follows. With repeatOnHold, a long press keeps stepping on the main-thread handler while the end
 * stays pressed, then reports onSeek once.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;

/**
 * Seek bar row with a step button at each end (Aliquot: label or icon and step). Dragging reports
 * adjust while moving and onSeek when released; a tap on an end moves the bar by that end's step
 * times the step unit and reports both.
 */
public class Line_SeekBar extends LinearLayout {

    private IreaderSeekBar seekBar;
    private View leftView;
    private View rightView;
    private ListenerSeek listener;
    /**
     * Multiplier for each end's mAliquotValue; build overwrites it.
     */
    private int stepUnit = 1;
    private boolean repeatOnHold;
    /**
     * Main-looper handler that schedules the repeated steps of a held end.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Line_SeekBar(Context context) {
        this(context, null);
    }

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Builds the row: a bar from 0 to max at value, left and right step ends. With repeatOnHold a
     * held end keeps stepping every 100 ms.
     */
    public void build(int max, int stepUnit, int value, Aliquot left, Aliquot right, boolean repeatOnHold) {
        // Drops the previous ends and bar so build can run again. A thumb or drawables set on the
        // old bar are not carried over.
        removeAllViews();
        this.stepUnit = stepUnit;
        this.repeatOnHold = repeatOnHold;
        leftView = makeEnd(left);
        seekBar = new IreaderSeekBar(getContext());
        seekBar.setMax(max);
        // The value is set before the listener is attached, so the initial value reports nothing.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags report here. Progress set in step reports adjust itself, and its
                // fromUser is false, so there is no second call.
                if (fromUser && listener != null) {
                    listener.adjust(Line_SeekBar.this, progress, bar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onSeek(Line_SeekBar.this, bar.getProgress(), bar.getMax());
                }
            }
        });
        rightView = makeEnd(right);
        if (leftView != null) {
            addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (rightView != null) {
            addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View makeEnd(final Aliquot aliquot) {
        if (aliquot == null) {
            return null;
        }
        View view;
        // A non-zero icon wins over text. Otherwise mText is preferred over mTextId, and with
        // neither the label stays empty.
        if (aliquot.mIconId != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(aliquot.mIconId);
            view = image;
        } else {
            TextView text = new TextView(getContext());
            if (aliquot.mText != null) {
                text.setText(aliquot.mText);
            } else if (aliquot.mTextId != 0) {
                text.setText(aliquot.mTextId);
            }
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view = text;
        }
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTag(aliquot);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(aliquot);
                notifySeek();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the click still fires on
                // release and steps once.
                if (!repeatOnHold) {
                    return false;
                }
                repeat(v, aliquot);
                // Returning true consumes the long press, so the release does not also fire the
                // click.
                return true;
            }
        });
        return view;
    }

    private void repeat(final View holdView, final Aliquot aliquot) {
        // Steps before checking the press, so one more step lands after release. For example, held
        // until 350 ms, steps run at 0, 100, 200, 300 and 400 ms, and the 400 ms run finds the end
        // released and sends onSeek.
        step(aliquot);
        if (holdView.isPressed()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    repeat(holdView, aliquot);
                }
            }, 100);
        } else {
            notifySeek();
        }
    }

    private void step(Aliquot aliquot) {
        // E.g. progress 50, mAliquotValue -1 and stepUnit 5 give 45. The sum is then clamped, so
        // from 2 the same step gives 0, not -3.
        int progress = seekBar.getProgress() + aliquot.mAliquotValue * stepUnit;
        progress = Math.max(0, Math.min(seekBar.getMax(), progress));
        seekBar.setProgress(progress);
        if (listener != null) {
            listener.adjust(this, progress, seekBar.getMax());
        }
    }

    private void notifySeek() {
        if (listener != null) {
            listener.onSeek(this, seekBar.getProgress(), seekBar.getMax());
        }
    }

    public void setListenerSeek(ListenerSeek listener) {
        this.listener = listener;
    }

    public void setThumb(Drawable drawable) {
        // The bar is null until build runs, so earlier calls are dropped.
        if (seekBar != null) {
            seekBar.setThumb(drawable);
        }
    }

    public void setLineDrawables(Drawable background, Drawable progress) {
        if (seekBar != null) {
            // The background is set before the progress, so setProgressDrawable sees it and builds
            // the layered drawable right away.
            seekBar.setmBackgroundDrawable(background);
            seekBar.setProgressDrawable(progress);
        }
    }

    public void setAliquotTextColor(int color) {
        // Only text ends are coloured; icon ends are ImageViews and keep their look.
        if (leftView instanceof TextView) {
            ((TextView) leftView).setTextColor(color);
        }
        if (rightView instanceof TextView) {
            ((TextView) rightView).setTextColor(color);
        }
    }
}
