/*
 * Receives an intercepted call by method name and logs it. For startActivity only, it passes the
 * first Intent among the call's arguments to JumpAppOutManager for parsing.
 */
package com.dj.cihuai.hook;

import android.content.Intent;

import com.torbedor.iReader.read.ui.manager.JumpAppOutManager;
import com.torbedor.iReader.tools.LOG;

import java.util.Arrays;

/**
 * 描述：挂钩活动
 */
public class ActivityHook {

	private static final String TAG = "ActivityHook";

	private static final String START_ACTIVITY = "startActivity";

	/**
	 * 处理方法拦截如果需要
	 *
	 * @param methodName 方法名
	 * @param args 参数方法执行的任务(现在只对startActivity做了处理)
	 */
	public static void intercept(String methodName, Object[] args) {
		LOG.D(TAG, "processMethodInterceptIfNeed: " + methodName + ",args:" + Arrays.toString(args));
		// Any other method name gets nothing beyond the log line.
		if (START_ACTIVITY.equals(methodName)) {
			Intent intent = null;
			if (args != null) {
				// The loop stops at the first Intent, so any later Intent argument in the same
				// call is ignored.
				for (Object arg : args) {
					if (arg instanceof Intent) {
						intent = (Intent) arg;
						break;
					}
				}
			}
			LOG.D(TAG, "processMethodInterceptIfNeed intent: " + intent);
			if (intent != null) {
				JumpAppOutManager.INSTANCE.parseIntent(intent);
			}
		}
	}
}
