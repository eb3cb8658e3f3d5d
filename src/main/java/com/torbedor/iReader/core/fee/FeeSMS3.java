/*
 * SMS fee type whose initFormJson returns true for any input; both public counters start at zero.
 */
package com.torbedor.iReader.core.fee;

import java.io.Serializable;

import org.json.JSONObject;

public class FeeSMS3 extends BaseFee implements Serializable
{

	private static final long	serialVersionUID	= 5704536694389572697L;
	public int					mSendIndex			= 0;
	public int					mSendNextWait		= 0;

	@Override
	public void exec()
	{
	}

	@Override
	public boolean initFormJson(JSONObject object)
	{
		return true;
	}

	public void sendSMS()
	{
	}
}
