package com.dalrodor.mazika.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mazika.backend.MazikaBackend;

/**
 * Does the host's part for the app under Robolectric, as a device would: runs the main looper and the
 * background work until idle, creates each activity and service the app starts, and prints what a
 * person sees. Used by the start (MazikaStart) and by the job tests.
 */
public class AppHost {

	/** The replacement backend, started once per JVM; the mazika.server setting points at it. */
	public static MazikaBackend backend;

	public static synchronized MazikaBackend startBackend() {
		if (backend == null) {
			backend = MazikaBackend.start(0);
			System.setProperty("mazika.server", backend.base());
			MazikaBackend.pointTwitter4jAt(backend.base());
		}
		return backend;
	}

	/** The hand-off of the Vodafone IN app stand-in (a JSON file in stubs/vodafone-in). */
	public static String readHandOff(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private final PrintStream out;
	/** Background tasks handed over and not yet done (the pool's own counts miss a task between queue and worker). */
	private final AtomicInteger pending = new AtomicInteger();
	private final ThreadPoolExecutor background = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>()) {
		@Override
		public void execute(Runnable task) {
			pending.incrementAndGet();
			super.execute(task);
		}

		@Override
		protected void afterExecute(Runnable task, Throwable error) {
			pending.decrementAndGet();
		}
	};
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Service> services = new ArrayList<Service>();
	private int toastsSeen;
	private final List<Intent> pendingStarts = new ArrayList<Intent>();

	public AppHost(PrintStream out) {
		this.out = out;
		ShadowPausedAsyncTask.overrideExecutor(background);
		// the device's media player plays every source it is given (an hour long)
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(new org.robolectric.shadows.ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public org.robolectric.shadows.ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
				return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0);
			}
		});
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app from its launcher as the Vodafone IN app does, with this hand-off, then settles. */
	public Activity launchFromVodafoneIn(String handOff) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("mazikaDataInfo", handOff);
		return launch(com.dalrodor.mazika.android.view.SplashActivity.class, intent);
	}

	/** Starts the launcher activity with the given intent, then settles. */
	public Activity launch(Class<? extends Activity> launcher, Intent intent) {
		intent.setClass(app(), launcher);
		startActivity(intent);
		settle();
		return current();
	}

	private void startActivity(Intent intent) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (ActivityController<? extends Activity> c : activities) {
				c.get().finish();
			}
		}
		Activity top = current();
		if (top != null) {
			activities.get(activities.size() - 1).pause().stop();
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			activities.add(c);
			c.setup();
			printScreen();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity on top that is not finishing, or null. */
	public Activity current() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper and the background work until nothing is left, starting what the app starts
	 * on the way; delayed posts are run by advancing the clock, up to maxSeconds of app time.
	 */
	public void settle(int maxSeconds) {
		long appTime = 0;
		for (int round = 0; round < 2000; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (startNext()) {
				continue;
			}
			if (pending.get() > 0) {
				sleep(20);
				continue;
			}
			Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
			long wait = next.toMillis() - android.os.SystemClock.uptimeMillis();
			if (next.isZero() || appTime + wait > maxSeconds * 1000L) {
				return;
			}
			long step = Math.max(wait, 1);
			appTime += step;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
	}

	public void settle() {
		settle(5);
	}

	private boolean startNext() {
		// Robolectric hands out the latest start first; a device stacks them in the order they were made.
		List<Intent> latest = new ArrayList<Intent>();
		for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
			latest.add(0, i);
		}
		pendingStarts.addAll(latest);
		Intent intent = pendingStarts.isEmpty() ? null : pendingStarts.remove(0);
		if (intent != null) {
			// a start outside the app (another app's screen) is left to the system
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
				startActivity(intent);
			}
			return true;
		}
		Intent service = shadowOf(app()).getNextStartedService();
		if (service != null && service.getComponent() != null) {
			startService(service);
			return true;
		}
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				boolean wasTop = c.get() == activities.get(activities.size() - 1).get();
				c.pause().stop().destroy();
				activities.remove(i);
				Activity top = current();
				if (wasTop && top != null) {
					activities.get(activities.indexOf(controllerOf(top))).restart().resume();
				}
				return true;
			}
		}
		return false;
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == a) {
				return c;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		for (Service s : services) {
			if (s.getClass().getName().equals(intent.getComponent().getClassName())) {
				s.onStartCommand(intent, 0, 1);
				return;
			}
		}
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service s = Robolectric.buildService(cls, intent).create().get();
			services.add(s);
			s.onStartCommand(intent, 0, 1);
		} catch (ClassNotFoundException e) {
			// a service outside the app (none is started here)
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ----------------------------------------------------------------- what a person sees

	/** Prints the top activity, the texts of its visible views, open dialogs, new toasts and notifications. */
	public void printScreen() {
		Activity a = current();
		out.println("=== " + (a == null ? "(no activity)" : a.getClass().getSimpleName()));
		if (a != null) {
			printViews(a.getWindow().getDecorView(), "  ");
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				out.println("  [dialog]");
				printViews(d.getWindow().getDecorView(), "    ");
			}
		}
		List<Toast> toasts = shadowOf(app()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			out.println("  [toast] " + toastText(toasts.get(toastsSeen)));
		}
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
			CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
			out.println("  [notification] " + (title != null ? title : n.tickerText) + (text != null ? ": " + text : ""));
		}
		out.flush();
	}

	/** The text a toast shows (Robolectric keeps it in its shadow). */
	public static String toastText(Toast toast) {
		try {
			java.lang.reflect.Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
			text.setAccessible(true);
			return (String) text.get(org.robolectric.shadow.api.Shadow.extract(toast));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void printViews(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		String id = idName(v);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String kind = v instanceof Button ? "button" : v instanceof android.widget.EditText ? "field" : "text";
			out.println(indent + kind + (id != null ? " #" + id : "") + ": " + ((TextView) v).getText());
		} else if (v instanceof android.widget.EditText) {
			out.println(indent + "field #" + id + ": (empty) " + ((TextView) v).getHint());
		} else if (id != null && v.hasOnClickListeners()) {
			out.println(indent + "tap #" + id);
		} else if (id != null && (v instanceof AdapterView || v instanceof RecyclerView)) {
			out.println(indent + "list #" + id);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printViews(g.getChildAt(i), indent);
			}
		}
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() < 0x7f000000) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	// ----------------------------------------------------------------- using the app

	/** Runs one step, as a person would, then settles. */
	public void step(String line) {
		String[] w = line.trim().split("\\s+", 3);
		switch (w[0]) {
			case "tap":
				find(w[1]).performClick();
				break;
			case "row":
				clickRow(find(w[1]), Integer.parseInt(w[2]));
				break;
			case "type":
				((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
				break;
			case "press":
				press(line.trim().substring(6).trim());
				break;
			case "back":
				back();
				break;
			case "wait":
				settle(Integer.parseInt(w[1]));
				return;
			case "broadcast":
				app().sendBroadcast(broadcast(line.trim().substring(10).trim().split("\\s+")));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
		}
		settle();
	}

	public View find(String idName) {
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.isShowing() && d.findViewById(id) != null) {
				return d.findViewById(id);
			}
		}
		View v = current() == null ? null : current().findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view #" + idName + " on this screen");
		}
		return v;
	}

	private void clickRow(View list, int position) {
		if (list instanceof RecyclerView) {
			RecyclerView r = (RecyclerView) list;
			r.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			r.findViewHolderForAdapterPosition(position).itemView.performClick();
		} else if (list instanceof AdapterView) {
			AdapterView<?> l = (AdapterView<?>) list;
			View row = l.getChildAt(position - l.getFirstVisiblePosition());
			// a row that handles its own taps gets the tap; otherwise the list's item listener does
			if (row != null && row.hasOnClickListeners()) {
				row.performClick();
			} else {
				l.performItemClick(row, position, l.getItemIdAtPosition(position));
			}
		} else {
			throw new IllegalArgumentException("not a list: " + idName(list));
		}
	}

	/** Presses the button (of the top dialog first) whose text is the given one. */
	public void press(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && pressIn(dialogs.get(i).getWindow().getDecorView(), text)) {
				return;
			}
		}
		if (current() == null || !pressIn(current().getWindow().getDecorView(), text)) {
			throw new IllegalArgumentException("no button \"" + text + "\" on this screen");
		}
	}

	private boolean pressIn(View v, String text) {
		if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (pressIn(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public void back() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				dialogs.get(i).onBackPressed();
				return;
			}
		}
		current().onBackPressed();
	}

	/** "ACTION key=value ...": a key named "keycode" becomes a media-button KeyEvent. */
	private Intent broadcast(String[] words) {
		Intent intent = new Intent(words[0]);
		intent.setPackage(app().getPackageName());
		for (int i = 1; i < words.length; i++) {
			String[] kv = words[i].split("=", 2);
			if (kv[0].equals("keycode")) {
				intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(kv[1])));
			} else {
				intent.putExtra(kv[0], kv[1]);
			}
		}
		return intent;
	}
}
