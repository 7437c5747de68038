/*
 * Reads the calls file one line at a time and acts on each. A line holding a brace is sent to
 * Dn.callJava and its return printed, dispatchScene NAME reports a scene, yes or no clicks a
 * button of the last dialog, ok or cancel answers the last screen opened for a result, and alarm
 * fires the next alarm; any other line does nothing. After every line the main looper is idled and
 * record prints only what changed since the last step: the view tree, started intents, new screens
 * and dialogs, scheduled alarms, posted notifications and new log lines.
 */
package jp.ks.dn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the native game's part. It launches Dn and feeds it the calls in the file
 * -Dcalls names, then prints what Android recorded. mvn -q test -Dtest=Play -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Play {
	private Dn dn;
	/**
	 * The last screen opened for a result, answered by an ok or cancel line.
	 */
	private IntentForResult screen;
	private Dialog dialog;
	/**
	 * What record last printed. alarms and notes start as the text of an empty list, so nothing
	 * prints until one exists, while views starts empty so the first tree always prints.
	 */
	private String views = "", alarms = "[]", notes = "[]";
	/**
	 * How many log entries are already printed.
	 */
	private int logs = 0;

	@Test
	public void play() throws Exception {
		dn = Robolectric.buildActivity(Dn.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		record();
		ShadowAlarmManager am = shadowOf((AlarmManager) dn.getSystemService(Context.ALARM_SERVICE));
		// Without -Dcalls the property is null and opening the reader throws.
		BufferedReader in = new BufferedReader(new FileReader(System.getProperty("calls")));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println("> " + line);
			// Calendar reads the real clock, System.currentTimeMillis Robolectric's: line them up.
			SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
			if (line.contains("{")) {
				String got = Dn.callJava(line);
				// Like the game, ask again while a Facebook result is pending (0): its request runs on its own thread.
				for (int i = 0; i < 500 && got.equals("0") && line.startsWith("getFacebookResult"); i++) {
					Thread.sleep(10);
					got = Dn.callJava(line);
				}
				System.out.println("returned \"" + got + "\"");
			} else if (line.startsWith("dispatchScene ")) {
				// 14 is the length of the dispatchScene prefix with its space.
				Dn.dispatchScene(line.substring(14));
			} else if (line.equals("yes") || line.equals("no")) {
				((AlertDialog) dialog).getButton(line.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			} else if (line.equals("ok") || line.equals("cancel")) {
				shadowOf(dn).receiveResult(screen.intent, line.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			} else if (line.equals("alarm")) {
				am.fireAlarm(am.peekNextScheduledAlarm());
			}
			shadowOf(Looper.getMainLooper()).idle();
			record();
		}
		in.close();
	}

	/**
	 * One line per view: class, size, position within its parent, alpha when under 1, and hidden
	 * when it or any ancestor is not visible; its children follow, indented two more spaces.
	 */
	private static String tree(View v, String indent) {
		String s = indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " at " + v.getLeft() + "," + v.getTop()
				+ (v.getAlpha() < 1 ? " alpha " + v.getAlpha() : "") + (v.isShown() ? "" : " hidden") + "\n";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += tree(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
		return s;
	}

	private void record() {
		String t = tree(dn.findViewById(android.R.id.content), "");
		if (!views.equals(t)) {
			System.out.print(views = t);
		}
		for (Intent i; (i = shadowOf(dn).getNextStartedActivity()) != null;) {
			System.out.println("started " + i.getAction() + " " + i.getDataString());
		}
		IntentForResult r = shadowOf(dn).getNextStartedActivityForResult();
		// Android hands back a result only for a request code of 0 or more, so only those requests
		// can be answered.
		if (r != null && r.requestCode >= 0) {
			screen = r;
			System.out.println("opened for a result " + r.intent.getAction());
		}
		Dialog d = ShadowAlertDialog.getLatestDialog();
		// A dialog is reported once, and only while it is showing.
		if (d != null && d != dialog && d.isShowing()) {
			dialog = d;
			System.out.println("dialog \"" + shadowOf((AlertDialog) d).getTitle() + "\": " + shadowOf((AlertDialog) d).getMessage());
		}
		StringBuilder a = new StringBuilder("[");
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf((AlarmManager) dn.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(s.operation).getSavedIntent();
			a.append(" at " + new Date(s.triggerAtTime) + " tag " + i.getIntExtra("notification_id", 0) + " \"" + i.getStringExtra("message") + "\"");
		}
		// append changes a itself, so the toString below includes the closing bracket.
		if (!alarms.equals(a.append("]").toString())) {
			System.out.println("alarms " + (alarms = a.toString()));
		}
		StringBuilder n = new StringBuilder("[");
		for (StatusBarNotification s : ((NotificationManager) dn.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			// android.text is the key of the notification's text extra.
			n.append(" " + s.getId() + " \"" + s.getNotification().extras.get("android.text") + "\"");
		}
		if (!notes.equals(n.append("]").toString())) {
			System.out.println("notifications " + (notes = n.toString()));
		}
		List<ShadowLog.LogItem> all = ShadowLog.getLogs();
		for (; logs < all.size(); logs++) {
			System.out.println("log " + all.get(logs).tag + ": " + all.get(logs).msg);
		}
	}
}
