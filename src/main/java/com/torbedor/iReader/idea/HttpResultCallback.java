/*
 * Callback contract for HTTP requests yielding IdeaResult values, with success, chaining and
 * failure hooks.
 */
package com.torbedor.iReader.idea;

import com.torbedor.net.OnHttpEventListener;

public interface HttpResultCallback<T> extends OnHttpEventListener
{
	void onSuccess(IdeaResult<T> ir);

	IdeaResult<T> chain(IdeaResult<T> ir);

	void onFail(int type, String msg);

}
