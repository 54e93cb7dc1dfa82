/*
 * Implements the result callback by turning report levels into in-app local broadcasts that carry
 * a message extra; the status provider is only held and handed back through getReport.
 */
package app.integrity;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends local broadcast notifications when status changes.
 */
public class BroadcastNotifier implements ResultCallback {
	public final LocalBroadcastManager broadcaster;
	public final ConfigProvider.Report statusProvider;

	public static final String NOTIFY_ACTION = StringDecoder.decode("2F5C2D65BBF0A7E21DEA3A");
	public static final String EXTRA_MESSAGE = StringDecoder.decrypt(StringDecoder.decodeHex("32532779A1F7B9FF12"));

	public BroadcastNotifier(Context context, ConfigProvider.Report statusProvider) {
		this.broadcaster = LocalBroadcastManager.getInstance(context);
		this.statusProvider = statusProvider;
	}

	@Override
	public ConfigProvider.Report getReport() {
		return statusProvider;
	}

	@Override
	public void onReport(Integer statusLevel, String message) {
		// A null level cannot be switched on, since unboxing would throw, so it is treated like
		// level 1 and still sends.
		if (statusLevel == null) {
			sendNotification(message);
			return;
		}

		// Only level 1 broadcasts; level 0 and any other value, for example 2 or -1, send nothing.
		switch (statusLevel) {
			case 1:
				sendNotification(message);
				break;
			case 0:
				break;
			default:
				StringDecoder.decode("1D6F0453ACF2ABFB");
				StringDecoder.decrypt(StringDecoder.decodeHex("2E730A5891C4968B21C914271FB2CE9D79155B1CDA00"));
				break;
		}
	}

	/**
	 * LocalBroadcastManager delivers only to receivers registered in this app process, and only
	 * those listening for the notify action receive the message.
	 */
	public final void sendNotification(String message) {
		Intent intent = new Intent(NOTIFY_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		broadcaster.sendBroadcast(intent);
	}
}
