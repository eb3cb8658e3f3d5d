/*
 * Callback for the result of an authorization: a parameter Bundle on success, or a cancel or error
 * signal.
 */
package com.dj.cihuai.jiciHBchjiN;

import android.os.Bundle;

public interface AuthListener {
	public void onComplete(Bundle values);
	public void onCancel();
	public void onError();
}
