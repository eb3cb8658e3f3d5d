/*
 * Fee type whose exec starts by requesting an order ID, and which shows a progress dialog while
 * the request is handled; cancelling that dialog posts message 603 to the app. The JSON
 * initialisation reports success for any input.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/** 华付宝 */
public class FeeHuaFuBao2 extends BaseFee implements Serializable
{
	private String mMerID = "";
	private String mGoodsID = "";
	private String mAmount = "";
	private String mResultURL = "";
	private String mOrderURL = "";
	private String mOrderID = "";
	private String mStatus = "";
	private String mMerdate = "";
	private String mMerPriv = "";
	/**
	 * Read through isLargeFee; it starts false.
	 */
	private boolean mIsLargeFee = false;

	@Override
	public void exec()
	{
		reqOrderID();
	}

	public void openHuaFuBao()
	{
	}

	@Override
	public void showSMSProgressDialog(String dlgmsg)
	{
		// The dialog always shows the shared dealing tip, whatever dlgmsg is passed.
		APP.showProgressDialog(CoreResources.STR_DEALING_TIP,
				new APP.OnDialogEventListener()
				{
					@Override
					public void onCancel(Object dlg)
					{
						APP.sendEmptyMessage(603);
					}

				}, null);
	}

	@Override
	public boolean initFormJson(JSONObject object)
	{
		// Formats dates as four-digit year, month and day, for example 20240131.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		return true;
	}

	public void reqOrderID()
	{
	}

	public boolean isLargeFee()
	{
		return mIsLargeFee;
	}

}
