/*
 * Shared base for bookshelf page fragments. It holds the callback, voice player listener and
 * current book item that subclasses fill in, and gives default no-op or fixed answers for shelf
 * hooks such as dragging, editing and select-all. It also sends analytics events for entering the
 * page, leaving it and clicking books, opens WiFi transfer, local books and other main tabs, and
 * handles message 455 by maybe showing an evaluation dialog. onDestroy unregisters the voice
 * player listener from the shared player controller.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dj.cihuai.R;
import com.dj.cihuai.event.SignEvent;
import com.dj.cihuai.model.BookType;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui.Interface.IndexSelectListener;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.ui.ReadTimeChecker;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.media.PlayerController2;
import com.torbedor.iReader.voice.media.PlayerListenerAdapter;

import org.json.JSONObject;

public abstract class BaseShelfFragment<P extends FragmentPresenter> extends BaseFragment<P>
{

    protected IndexSelectListener shelfCallback;
    protected PlayerListenerAdapter voicePlayer;
    protected ShelfBook shelfItem = null;

    public void setShelfCallback(IndexSelectListener callback)
    {
        shelfCallback = callback;
    }

    public void selectAll()
    {
    }

    /**
     * 刷新书籍显示
     */
    public abstract void updateBookItem(ShelfMode shelfMode, BookImageView bookCover, BookType bookType);

    public abstract boolean isEditingFolderName();

    /**
     * 是否可拖拽
     */
    public boolean isDragEnabled()
    {
        // Dragging is on by default; subclasses return false to turn it off.
        return true;
    }


    public void onEditModeClick(int bookCount)
    {

    }

    public boolean smoothToOriginal()
    {
        return false;
    }

    public boolean isFoldDraging()
    {
        return false;
    }

    public void reportSign(SignEvent event)
    {
        ReadTimeHelper.getInstance().updateReadTime(event.readTime);
    }

    public boolean isListShelf()
    {
        // Reads the saved shelf display type and gives true when no value has been stored yet.
        return SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true);
    }

    public void showWifiSendBookActivity()
    {
        startActivity(new Intent(getActivity(), WifiSendActivity.class));
        // The push-left animation is applied right after starting the activity, so it replaces the
        // default transition for this launch.
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public void jumpToBookStore()
    {
        ((MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0)).switchTab(1);
    }

    public void jumpToWelfare()
    {
        ((MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0)).switchTab(2);
    }

    public void onMenuOpenLocal()
    {
        getCoverFragmentManager().startFragment(new LocalBookFragment());
    }

    //进入页面
    protected void enterPage()
    {
        try
        {
            // Building or sending the event may throw; any exception is swallowed, so analytics
            // never breaks page entry, exit or book clicks.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "书架");
            MineRely.sensorsTrack("enter_Page", jsonObject);
        } catch (Exception e)
        {

        }
    }

    //离开页面
    protected void leavePage()
    {
        try
        {
            // Stay time is measured from the inherited mResumeTime and clamped at zero. For
            // example, resumed at 1000 ms and left at 4500 ms gives 3500; if the clock went
            // backwards, 0 is reported.
            long time = System.currentTimeMillis() - mResumeTime;
            if (time <= 0)
            {
                time = 0;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stay_time", time);
            MineRely.sensorsTrack("leave_Page", jsonObject);
        } catch (Exception e)
        {

        }
    }

    protected void onBookClick(BookEvent bookEvent)
    {
        try
        {
            // The click event is built entirely from the BookEvent's fields; the same catch-all
            // rule as enterPage applies.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            jsonObject.put("item_id", bookEvent.getItemId());
            jsonObject.put("content_number", bookEvent.getPosNumber());
            jsonObject.put("content_style", bookEvent.getContentStyle());
            jsonObject.put("position", bookEvent.getShowLocation());
            jsonObject.put("book_source", bookEvent.getBookSource());
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e)
        {

        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean bRet = false;
        if (msg.what == 455)
        {
            // msg.obj must hold a boxed long, the time that ReadTimeChecker judges.
            long time = (long) msg.obj;
            Object dialog = null;
            if (ReadTimeChecker.shouldShowEvaluation(time))
            {
                dialog = MineRely.showEvaluationDialog(false, "书架");
            }
            // When no dialog was shown, the result comes from the superclass alone, since OR-ing
            // with false changes nothing. A shown dialog consumes the message.
            if (dialog == null)
            {
                bRet = false | super.handleMessage(msg);
            } else
            {
                bRet = true;
            }
        } else
        {
            bRet = super.handleMessage(msg);
        }
        return bRet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Whatever listener a subclass stored in voicePlayer is detached here, so the shared
        // player stops calling into a destroyed fragment.
        PlayerController2.getInstance().unregisterListener(voicePlayer);
    }
}
