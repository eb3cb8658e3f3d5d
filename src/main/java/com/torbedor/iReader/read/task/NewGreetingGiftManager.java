/*
 * Keeps the new-user greeting gift parsed from the open-book configuration and formats its amounts
 * for display. fetchConfig runs an OpenBookConfigFetcher whose listener first passes the
 * withdraw_warn section to ReadTaskManager. It then rebuilds or clears greetingGift and, in most
 * paths, calls onFetched. The getters read whatever the last fetch left and return empty text
 * while no gift exists.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.GreetingGiftInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;

import java.text.DecimalFormat;
import java.text.Format;

import org.json.JSONObject;

/**
 * 新用户-见面礼 逻辑控制类
 */
public class NewGreetingGiftManager
{

    private GreetingGiftInfo greetingGift; // 新用户礼物

    private Format amountFormat = new DecimalFormat("0.0");
    private OpenBookConfigFetcher configFetcher;

    /**
     * @return 是否有见面礼信息
     */
    public boolean hasGreetingGift()
    {
        if (greetingGift == null)
        {
            return false;
        }
        return greetingGift.isShow();
    }

    /**
     * 请求配置并解析见面礼信息
     */
    public void fetchConfig(final ConfigFetchCallback callback)
    {
        // With no network the method returns at once, and the callback is not invoked.
        if (NetUtil.isNetInvalid())
        {
            if (PluginRely.isDebuggable())
            {
                LOG.D("OpenBookConfigFetcher", "网络不可用，不发起请求");
            }
            return;
        }

        // The fetcher and its listener are built on the first call only and reused later, so
        // onFetched goes to the callback passed that first time.
        if (configFetcher == null)
        {
            configFetcher = new OpenBookConfigFetcher(new TaskFetchCallback()
            {
                @Override
                public void onSuccess(JSONObject result)
                {
                    // A null result clears both the withdraw reminder and the gift without calling
                    // onFetched.
                    if (result == null)
                    {
                        // 不需要解析
                        ReadTaskManager.getInstance().parseWithdrawReminder(null);
                        greetingGift = null;

                    } else
                    {
                        // 金币提现提醒
                        ReadTaskManager.getInstance().parseWithdrawReminder(result.optJSONObject("withdraw_warn"));

                        JSONObject obj = result.optJSONObject("new_greeting_gift_warn"); // 是否有值 是否开关开启
                        // The gift is built only when the section exists and isGreetingEnabled
                        // returns true; otherwise any earlier gift is dropped.
                        if (obj != null && isGreetingEnabled())
                        {
                            greetingGift = new GreetingGiftInfo();
                            greetingGift.setShow(obj.optBoolean("is_show"));
                            greetingGift.setCashAmount(obj.optDouble("cash_amount"));
                            greetingGift.setAllCash(obj.optString("all_cash"));
                        } else
                        {
                            greetingGift = null;
                        }

                        if (callback != null)
                        {
                            callback.onFetched();
                        }
                    }
                }

                @Override
                public void onFail()
                {
                    // Failure clears the same state as a null result but still calls onFetched.
                    greetingGift = null;
                    ReadTaskManager.getInstance().parseWithdrawReminder(null);
                    if (callback != null)
                    {
                        callback.onFetched();
                    }
                }
            });
        }

        configFetcher.fetcher();
    }

    /**
     * @return 总共可以提现的金额
     */
    public String getCashAmount()
    {
        if (greetingGift == null)
        {
            return "";
        }
        return greetingGift.getAllCash();
    }

    /**
     * @return 格式化后的现金金额文本
     */
    public String getCashAmountText()
    {
        if (greetingGift == null)
        {
            return "";
        }
        // Stays null if formatting throws, so this method returns null in that case rather than
        // the empty string used when there is no gift.
        String amountText = null;
        try
        {
            // Formats to one decimal and then strips a trailing ".0": 3.0 gives "3.0" and then
            // "3", while 2.5 stays "2.5".
            amountText = amountFormat.format(Double.valueOf(greetingGift.getCashAmount()));
            if (amountText.endsWith(".0"))
            {
                amountText = amountText.split("\\.0")[0];
            }
        } catch (Exception e)
        {
            LOG.e(e);
        }
        return amountText;
    }

    /**
     * Gate checked by fetchConfig before it builds a gift; as written it returns false, so no gift
     * is stored.
     */
    public boolean isGreetingEnabled()
    {
        return false;
    }

    public interface ConfigFetchCallback
    {
        void onFetched();
    }

}
