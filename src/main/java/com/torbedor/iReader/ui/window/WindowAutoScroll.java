/*
 * Runs an auto-scroll control bar. Decrease and increase buttons move a speed clamped between
 * minSpeed and maxSpeed, a state button toggles scrolling, and a page-type label highlights the
 * current mode. init must run before build, because build prints the starting speed, and onAjust
 * writes to speedText, which exists only after build. A tap moves the speed by one and, unless a
 * limit was hit, queues a MSG_CHANGE_SPEED message that hands the speed and direction to the
 * ListenerAutoScroll after 100 ms. A long press keeps stepping every 100 ms while the button stays
 * pressed, then sends one change.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;

public class WindowAutoScroll extends WindowBase {

    private static final int MSG_CHANGE_SPEED = 2;
    public static final int SCROLL_MAX_SPPEED = 100;
    public static final int SCROLL_MIN_SPPEED = 1;
    private TextView decelerateView;// 减速
    private TextView accelerateView;// 加速
    private TextView pageTypeView;// 翻页类型

    private View runStateView;//状态按钮
    private TextView speedText;// 滚屏速度
    private TextView quitText;// 结束
    private ImageView quitIcon;// 结束

    /**
     * Set by init; init does not clamp the starting speed, only onAjust does.
     */
    private int maxSpeed;
    private int currentSpeed;
    private int minSpeed;

    private ListenerAutoScroll autoScrollListener;// 速度调节监听器
    /**
     * Attached in build, so it must be set through setAutoScrollListener before build runs.
     */
    private View.OnClickListener pageTypeClickListener;//翻页类型点击事件

    private View.OnClickListener controlClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View paramView) {
            if (paramView == runStateView) {// 切换控制状态
                if (autoScrollListener != null) {
                    autoScrollListener.changeScrollStatus(true);
                }
            } else if (paramView == decelerateView) {// 减速
                // onAjust returns true when the value was clamped, and then no change is sent. For
                // example, with min 1 and current 1, the new value 0 is raised back to 1 and no
                // message goes out.
                if (!onAjust(-1)) {
                    sendSpeedChange(false);
                }
            } else if (paramView == accelerateView) {// 加速
                if (!onAjust(1)) {
                    sendSpeedChange(true);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
        }

    };

    /**
     * Each call steps the speed before checking the press. The step on the call that finds the
     * button released is therefore still applied, and the direction is then sent even if a limit
     * was reached.
     */
    private void scrollSpeedRepeatedly(final View paramView, final int flag) {
        int speed = flag;
        onAjust(speed);
        if (paramView.isPressed()) {
            speedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollSpeedRepeatedly(paramView, flag);
                }
            }, 100);
        } else {
            sendSpeedChange(speed > 0);
        }
    }

    private View.OnLongClickListener speedLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View paramView) {
            if (paramView == decelerateView) {
                scrollSpeedRepeatedly(paramView, -1);
            } else if (paramView == accelerateView) {
                scrollSpeedRepeatedly(paramView, 1);
            }
            // Returning true consumes the long press, so the tap listener does not also fire on
            // release.
            return true;
        }
    };


    /**
     * arg1 carries only the direction; the handler reads currentSpeed when the message is handled,
     * so any steps taken during the 100 ms delay are included.
     */
    private void sendSpeedChange(boolean faster) {
        Message message = speedHandler.obtainMessage();
        message.what = MSG_CHANGE_SPEED;
        message.arg1 = faster ? 1 : -1;
        speedHandler.sendMessageDelayed(message, 100);
    }

    /**
     * Created with no looper argument, so it is bound to the thread that constructs the window,
     * and its messages run on that thread.
     */
    private Handler speedHandler = new Handler() { // 调节加速, 减速
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_SPEED:
                    if (autoScrollListener != null)
                        autoScrollListener.changeSpeed(currentSpeed, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    public WindowAutoScroll(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public WindowAutoScroll(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public WindowAutoScroll(Context paramContext) {
        super(paramContext);
    }

    @Override
    public void build(int paramInt) {
        super.build(paramInt);

        enableAnimation();

        ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.pop_auto_scroll, null);

        // Takes entries 0 and 2 of the screen padding array as left and right padding and sets top
        // and bottom to zero.
        root.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, DiffShapeScreenUtil.getPaddingArray()[2], 0);

        root.setBackground(ReadMenuAdapter.getAutoScrollBgRes());

        decelerateView = (TextView) root.findViewById(R.id.tv_decelerate);
        accelerateView = (TextView) root.findViewById(R.id.tv_accelerate);

        quitText = (TextView) root.findViewById(R.id.Id_read_menu_quit_autoread_tv);
        quitIcon = (ImageView) root.findViewById(R.id.Id_read_menu_quit_autoread_iv);
        decelerateView.setBackgroundResource(ReadMenuAdapter.getAutoScrollBtnBgRes());
        accelerateView.setBackgroundResource(ReadMenuAdapter.getAutoScrollBtnBgRes());
        decelerateView.setOnClickListener(controlClickListener);
        accelerateView.setOnClickListener(controlClickListener);
        decelerateView.setOnLongClickListener(speedLongClickListener);
        accelerateView.setOnLongClickListener(speedLongClickListener);

        runStateView = root.findViewById(R.id.run_scroll_state);
        runStateView.setOnClickListener(controlClickListener);

        speedText = (TextView) root.findViewById(R.id.run_scroll_size);
        // Shows the speed set by init; if init was never called, this reads 0.
        speedText.setText(APP.getString(R.string.tip_scroll_speed) + " " + currentSpeed);

        pageTypeView = (TextView) root.findViewById(R.id.menu_auto_scroll_page_type_id);
        // Attaches whatever listener is set at this moment; setting one after build does not reach
        // this view.
        pageTypeView.setOnClickListener(pageTypeClickListener);

        int color = ReadMenuAdapter.getMenuTextColor();
        decelerateView.setTextColor(color);
        accelerateView.setTextColor(color);
        speedText.setTextColor(color);
        pageTypeView.setTextColor(color);
        quitText.setTextColor(color);
        quitIcon.setImageResource(ReadMenuAdapter.getAutoScrollQuitRes());



        addButtom(root);
    }

    public void init(int maxSpeed, int minSpeed, int initSpeed) {
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.currentSpeed = initSpeed;
    }

    /**
     * Clamps currentSpeed + paramInt to the range from minSpeed to maxSpeed and reports whether
     * clamping happened. For example, with max 100 and current 100, a step of +1 gives 101, which
     * becomes 100 and returns true.
     */
    protected boolean onAjust(int paramInt) {
        boolean limit = false;
        int newSpeed = this.currentSpeed + paramInt;
        if (newSpeed > this.maxSpeed) {
            newSpeed = this.maxSpeed;
            limit = true;
        } else if (newSpeed < this.minSpeed) {
            newSpeed = this.minSpeed;
            limit = true;
        }
        this.currentSpeed = newSpeed;
        speedText.setText(APP.getString(R.string.tip_scroll_speed) + " " + currentSpeed);

        return limit;
    }

    public void setAutoScrollListener(View.OnClickListener listener) {
        this.pageTypeClickListener = listener;
    }

    /**
     * The text "滚屏/覆盖" has five characters. Type 0 colours characters 0 to 2, "滚屏"; any other type
     * colours characters 3 to 5, "覆盖".
     */
    public void setAutoScrollText(int type) {
        SpannableString spannableText = new SpannableString("滚屏/覆盖");
        int start = type == 0 ? 0 : (spannableText.length() - 2);
        int end = type == 0 ? 2 : spannableText.length();
        spannableText.setSpan(new ForegroundColorSpan(ReadMenuAdapter.getAutoScrollTypeColor()), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        pageTypeView.setText(spannableText);
    }

    public void setListenerAutoScroll(ListenerAutoScroll listener) {
        this.autoScrollListener = listener;
    }
}
