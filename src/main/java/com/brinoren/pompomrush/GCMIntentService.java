package com.brinoren.pompomrush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.igaworks.liveops.gcm.GCMBaseIntentService;
import com.igaworks.liveops.pushservice.LiveOpsPushService;

/**
 * The app's push service, which GCMBroadcastReceiver starts: it keeps a LiveOps push's ck and
 * sub_ck for its tracking and shows the push's text as a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * One fixed channel id is used for every push notification.
	 */
	static final String CHANNEL_ID = "push";

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only a push that carries ck is recorded. A missing sub_ck is stored as 0, the same value
		// LiveOpsPushService.getSck returns when nothing is stored.
		String ck = intent.getStringExtra("ck");
		if (ck != null) {
			String subCk = intent.getStringExtra("sub_ck");
			LiveOpsPushService.framework().setCk(context, Long.parseLong(ck),
					subCk == null ? 0 : Long.parseLong(subCk));
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(intent.getStringExtra("message"))
				.setAutoCancel(true);
		// Notification channels exist only from API 26 (O), so older devices skip the channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		// The fixed id 1 makes each push replace the previous notification instead of stacking.
		manager.notify(1, builder.getNotification());
	}
}
