/*
 * Robolectric tests of Dn's local notification commands. Each command schedules or cancels an
 * alarm through the shadow alarm manager, whose saved broadcast intents carry the tag as
 * notification_id along with the message, and firing one must make LocalNotificationReceiver post
 * it. Dates go in as epoch seconds, so the tests compare against the clock in seconds with a
 * second or two of slack.
 */
package jp.ks.dn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private Dn dn;
	private ShadowAlarmManager alarms;

	@Before
	public void launch() {
		// Calendar reads the real clock, System.currentTimeMillis Robolectric's: line them up.
		SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
		dn = Robolectric.buildActivity(Dn.class).setup().get();
		alarms = shadowOf((AlarmManager) dn.getSystemService(Context.ALARM_SERVICE));
	}

	private static long now() {
		// Epoch seconds, the unit the date argument takes.
		return Calendar.getInstance().getTimeInMillis() / 1000;
	}

	private static Intent sent(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void eachTagGetsItsOwnAlarm() {
		long now = now();
		Dn.callJava("setLocalNotification{\"msg\":\"A\",\"date\":\"" + (now + 600) + "\",\"tag\":\"1\"}");
		Dn.callJava("setLocalNotification{\"msg\":\"B\",\"date\":\"" + (now + 1200) + "\",\"tag\":\"2\"}");
		List<ScheduledAlarm> all = alarms.getScheduledAlarms();
		assertEquals(2, all.size());
		for (ScheduledAlarm alarm : all) {
			Intent i = sent(alarm);
			int tag = i.getIntExtra("notification_id", 0);
			assertEquals(tag == 1 ? "A" : "B", i.getStringExtra("message"));
			// Tag 1 is due at now + 600 and tag 2 at now + 1200, so both are now + 600 * tag;
			// triggerAtTime is in milliseconds, and one second of slack covers a clock tick
			// between calls.
			assertEquals(now + 600 * tag, alarm.triggerAtTime / 1000, 1);
		}

		// Setting a tag again replaces its message.
		Dn.callJava("setLocalNotification{\"msg\":\"C\",\"date\":\"" + (now + 1200) + "\",\"tag\":\"2\"}");
		// Afterwards only tag 2 is left, carrying C rather than B.
		Dn.callJava("cancelLocalNotification{\"tag\":\"1\"}");
		all = alarms.getScheduledAlarms();
		assertEquals(1, all.size());
		assertEquals(2, sent(all.get(0)).getIntExtra("notification_id", 0));
		assertEquals("C", sent(all.get(0)).getStringExtra("message"));
	}

	@Test
	public void everyDayIsTodayOrTomorrow() {
		Calendar c = Calendar.getInstance();
		// Seconds since local midnight: 13:30:15 gives 48615.
		int inDay = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		long now = c.getTimeInMillis() / 1000;
		// An hour on is today (or just past midnight, which is also an hour on); an hour ago is tomorrow.
		Dn.callJava("setLocalNotificationEveryDay{\"msg\":\"A\",\"dateInDay\":\"" + (inDay + 3600) % 86400 + "\",\"tag\":\"3\"}");
		// 82800 is 86400 - 3600, so this time of day is an hour ago and has passed; it is due
		// tomorrow, 82800 seconds from now.
		Dn.callJava("setLocalNotificationEveryDay{\"msg\":\"B\",\"dateInDay\":\"" + (inDay + 82800) % 86400 + "\",\"tag\":\"4\"}");
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			long expected = sent(alarm).getIntExtra("notification_id", 0) == 3 ? now + 3600 : now + 82800;
			assertEquals(expected, alarm.triggerAtTime / 1000, 2);
		}
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	@Test
	public void firedAlarmPostsTheMessage() {
		Dn.callJava("setLocalNotification{\"msg\":\"Come back\",\"date\":\"" + (now() + 60) + "\",\"tag\":\"7\"}");
		// Fires the only alarm, then idles so its broadcast reaches LocalNotificationReceiver and
		// the notification is posted.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		StatusBarNotification[] posted = ((NotificationManager) dn.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
		assertEquals(1, posted.length);
		assertEquals(7, posted[0].getId());
		assertEquals("Come back", posted[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must reopen Dn.
		assertEquals(Dn.class.getName(), shadowOf(posted[0].getNotification().contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
