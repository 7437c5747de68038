/*
 * Posts the status-bar notification for an alarm that fired: the broadcast's notification_id extra
 * is both the request code of the pending intent that reopens Dn and the id it is posted under, so
 * a repeat id replaces the earlier notification, and the message extra becomes the text.
 */
package jp.ks.dn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ks.ttb.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
	// The alarm set in Dn.showLocalNotification posts its message under its tag.
	@Override
	public void onReceive(Context context, Intent intent) {
		// With no such extra the id is 0.
		int id = intent.getIntExtra("notification_id", 0);
		Intent open = new Intent(context, Dn.class);
		PendingIntent content = PendingIntent.getActivity(context, id, open, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("message"))
				.setAutoCancel(true)
				.setContentIntent(content)
				.getNotification();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}
}
