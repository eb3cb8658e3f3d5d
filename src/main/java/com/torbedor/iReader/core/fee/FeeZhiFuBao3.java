/*
 * Fee type that reads a pay-info string from JSON and, when executed, posts it to the app as
 * message 615 or 617.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.STR;

import java.io.Serializable;

import org.json.JSONObject;

/** 支付宝 */
public class FeeZhiFuBao3 extends BaseFee implements Serializable
{
	private static final long	serialVersionUID	= 5053967986088364765L;
	private String				mPayInfo			= "";

	@Override
	public void exec()
	{
		// Empty or null pay info goes out as message 615, any other value as 617.
		if (STR.isEmptyNull(mPayInfo))
		{
			APP.sendMessage(615, mPayInfo);
		} else
		{
			APP.sendMessage(617, mPayInfo);
		}
	}

	@Override
	public boolean initFormJson(JSONObject object)
	{
		try
		{
			// A missing Payinfo key makes getString throw, so false is returned and mPayInfo keeps
			// its prior value.
			mPayInfo = object.getString("Payinfo");
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

}
