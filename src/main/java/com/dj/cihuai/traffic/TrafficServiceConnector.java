/*
 * Binds once to TrafficTransportService and forwards recorded events through the
 * RemoteTrafficService binder interface. start registers SubCollector with TrafficConfig and binds
 * with BIND_AUTO_CREATE. The binder arrives later in onServiceConnected, so events recorded before
 * then, or after a disconnect, are dropped without error. updateConfig does not use the service:
 * when the config is enabled, it starts the collector held by TrafficRuntime.
 */
package com.dj.cihuai.traffic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bytedance.apm6.traffic.TrafficTransportService;
import com.dj.cihuai.log.TrafficLogger;
import com.dj.cihuai.runtime.TrafficRuntime;
import com.dj.cihuai.env.TrafficAppContext;
import com.dj.cihuai.ipc.RemoteTrafficService;
import com.dj.cihuai.config.TrafficConfig;

import apm.core.traffic.impl.collector.config.CollectorConfig;
import apm.core.traffic.impl.collector.config.SubCollector;

public class TrafficServiceConnector implements TrafficCollector {
	/**
	 * Never reset, so one instance binds at most once, even after the service disconnects.
	 */
	private boolean started = false;
	private RemoteTrafficService remoteService;
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			remoteService = RemoteTrafficService.Stub.asInterface(iBinder);
			if (TrafficAppContext.isDebug()) {
				TrafficLogger.log("APM-Traffic-Detail", "onServiceConnected :" + (remoteService != null));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Called when the service's process dies; the binding stays in place, so the system
			// may reconnect and call onServiceConnected again.
			remoteService = null;
		}
	};

	@Override
	public void start(boolean startMonitorThread, boolean enableUpload) {
		if (started) {
			return;
		}
		started = true;

		TrafficConfig.register(SubCollector.class);

		Context context = TrafficAppContext.context;
		// Reading a static field initialises the service class before binding.
		int transportFlag = TrafficTransportService.a;
		Intent intent = new Intent(context, TrafficTransportService.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void updateConfig(CollectorConfig config) {
		if (TrafficAppContext.isDebug()) {
			TrafficLogger.log("APM-Traffic-Detail", "SubCollector updateConfig: " + config.enabled);
		}
		if (config.enabled) {
			TrafficRuntime.Holder.INSTANCE.trafficCollector.start();
		}
	}

	@Override
	public void recordEventWithFlag(String jsonObjectString, boolean autoStart) {
		// Reads the field once, so a disconnect between the null check and the call cannot make it
		// null mid-use.
		RemoteTrafficService service = remoteService;
		if (service != null) {
			try {
				// A failed remote call is dropped silently, and the event is lost.
				service.recordEventWithFlag(jsonObjectString, autoStart);
			} catch (RemoteException ignore) {
			}
		}
	}

	@Override
	public void recordEvent(String jsonObjectString) {
		// Same single read as in recordEventWithFlag, for the same reason.
		RemoteTrafficService service = remoteService;
		if (service != null) {
			try {
				service.recordEvent(jsonObjectString);
			} catch (RemoteException ignore) {
			}
		}
	}
}
