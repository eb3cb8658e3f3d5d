/*
 * Callback that AlarmChannel calls with task results and incoming messages, each time after
 * resetting the scheduler flag.
 */
package com.torbedor.iReader.Platform.msg.channel;

public interface ChannelListener{
	void onResult(int taskId, int result, String msg, String cat, String data);
	
	void onMessage(int m, String txt, String title, String showTime, String img);
}
