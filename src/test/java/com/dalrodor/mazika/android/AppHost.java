package com.dalrodor.mazika.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Browser;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.view.PaymentActivity;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import mazika.backend.MazikaBackend;
import net.cysalix.android.common.controller.backend.ServerConnection;

/**
 * Does the host's part for the app under Robolectric, as a device would: runs the main looper and the
 * background work until idle, creates each activity and service the app starts, reports the running
 * tasks, and prints what a person sees and what the app hands to other apps. Used by the start
 * (MazikaStart) and by the job tests.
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

	/** The Vodafone IN (Youth) app, which launches this flavor. */
	public static final String VODAFONE_IN = "vodafone.vis.youth";

	/** Installs the Vodafone IN app stand-in, as on a phone: a launcher activity and its shared hand-off preferences. */
	public void installVodafoneIn(String handOff) throws Exception {
		PackageInfo vodafoneIn = new PackageInfo();
		vodafoneIn.packageName = VODAFONE_IN;
		vodafoneIn.applicationInfo = new ApplicationInfo();
		vodafoneIn.applicationInfo.packageName = VODAFONE_IN;
		vodafoneIn.applicationInfo.dataDir = new File(app().getDataDir().getParentFile(), VODAFONE_IN).getPath();
		shadowOf(app().getPackageManager()).installPackage(vodafoneIn);
		ComponentName main = new ComponentName(VODAFONE_IN, VODAFONE_IN + ".MainActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
		app().createPackageContext(VODAFONE_IN, 0).getSharedPreferences("mazzika_in", Context.MODE_PRIVATE)
				.edit().putString("mazikaDataInfo", handOff).commit();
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
	private ShadowSmsManager.TextSmsParams smsSeen;
	/** The options of the last chooser, for `choose N`. */
	private final List<Intent> choices = new ArrayList<Intent>();
	/** The last gallery or camera start, and the activity that waits for its picture. */
	private Intent pictureStart;
	private Activity pictureFor;
	private MediaStoreProvider mediaStore;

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

	/**
	 * As a new process: the app's statics outlive a test, so drop the user signed in before (as a
	 * change of line does) and the focus of a payment screen left open.
	 */
	public void freshProcess() {
		UserManager.getInstance().resetOnLogout(app());
		PaymentActivity.isActivityFocused = false;
	}

	/** Starts the app for a line whose priced bundle is billed: billing answers paid for this start alone. */
	public Activity launchPaidLine(String handOff) {
		backend.setBillingPaid(true);
		try {
			return launchFromVodafoneIn(handOff);
		} finally {
			backend.setBillingPaid(false);
		}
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
		if (mediaStore == null) {
			mediaStore = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
		}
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
			reportTasks();
			printScreen();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Tells the system's running tasks (ActivityManager.getRunningTasks): the app's task while one of its
	 * activities shows, else the launcher's.
	 */
	private void reportTasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		task.baseActivity = task.topActivity;
		task.numActivities = 1;
		if (current() != null) {
			task.topActivity = current().getComponentName();
			task.baseActivity = activities.get(0).get().getComponentName();
			task.numActivities = activities.size();
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		reportProcess(current() != null);
	}

	/** Tells the system's running processes (ActivityManager.getRunningAppProcesses): the app's, in the foreground or cached. */
	public void reportProcess(boolean foreground) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), android.os.Process.myPid(), null);
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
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
			if (current() != null) {
				computeScroll(current().getWindow().getDecorView());
			}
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

	/** As a device's frame does: each view shown computes its scroll (the side menu's slide, a pager's). */
	private static void computeScroll(View v) {
		if (v.getVisibility() == View.VISIBLE) {
			v.computeScroll();
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				computeScroll(((ViewGroup) v).getChildAt(i));
			}
		}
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
			} else {
				out.println("  [starts] " + describe(intent) + choices(intent));
				if (Intent.ACTION_PICK.equals(intent.getAction()) || MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
					pictureStart = intent;
					pictureFor = current();
				}
			}
			return true;
		}
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sms != null && sms != smsSeen) {
			smsSeen = sms;
			out.println("  [starts] SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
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
				reportTasks();
				return true;
			}
		}
		return false;
	}

	/** A start as one line: its component, else its action, data, type and text (a chooser's with what it offers). */
	private static String describe(Intent i) {
		if (i.getComponent() != null) {
			return i.getComponent().flattenToShortString();
		}
		Intent offered = i.getParcelableExtra(Intent.EXTRA_INTENT);
		return i.getAction() + (i.getData() != null ? " " + i.getData() : "") + (i.getType() != null ? " " + i.getType() : "")
				+ (i.getStringExtra(Intent.EXTRA_TEXT) != null ? " \"" + i.getStringExtra(Intent.EXTRA_TEXT) + "\"" : "")
				+ (offered != null ? " of " + describe(offered) : "");
	}

	/** A chooser's options, numbered for `choose N`: the intents it was handed first, then the apps that take what it offers. */
	private String choices(Intent chooser) {
		if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
			return "";
		}
		choices.clear();
		StringBuilder line = new StringBuilder(":");
		android.os.Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		for (int i = 0; initial != null && i < initial.length; i++) {
			choices.add(new Intent((Intent) initial[i]));
			line.append(" ").append(choices.size()).append(" ")
					.append(initial[i] instanceof LabeledIntent ? ((LabeledIntent) initial[i]).getNonLocalizedLabel() : describe((Intent) initial[i]));
		}
		Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		for (ResolveInfo r : app().getPackageManager().queryIntentActivities(offered, 0)) {
			choices.add(new Intent(offered).setClassName(r.activityInfo.packageName, r.activityInfo.name));
			line.append(" ").append(choices.size()).append(" ").append(r.loadLabel(app().getPackageManager()));
		}
		return line.toString();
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
				awaitServiceThreads();
				return;
			}
		}
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service s = Robolectric.buildService(cls, intent).create().get();
			services.add(s);
			s.onStartCommand(intent, 0, 1);
			awaitServiceThreads();
		} catch (ClassNotFoundException e) {
			// a service outside the app (none is started here)
		}
	}

	/** Waits until the services' own threads (the player's, the push handler's) have handled their work. */
	private static void awaitServiceThreads() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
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
			if (shown(d)) {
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
			out.println("  [notification] " + (title != null ? title : n.tickerText) + (text != null ? ": " + text : "")
					+ (n.contentView != null ? taps(n.contentView.apply(app(), new FrameLayout(app()))) : ""));
		}
		out.flush();
	}

	/** A dialog shown: an activity's dialogs show with it, on top, and go with its windows. */
	private boolean shown(Dialog d) {
		Context c = d.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return d.isShowing() && !(c instanceof Activity && c != current());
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
		if (!v.isShown() || slidOut(v)) {
			return;
		}
		String id = idName(v);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String kind = v instanceof Button ? "button" : v instanceof android.widget.EditText ? "field" : "text";
			out.println(indent + kind + (id != null ? " #" + id : "") + ": " + ((TextView) v).getText() + links((TextView) v) + error((TextView) v));
		} else if (v instanceof WebView) {
			out.println(indent + "web" + (id != null ? " #" + id : "") + ": " + page((WebView) v));
		} else if (v instanceof android.widget.EditText) {
			out.println(indent + "field" + (id != null ? " #" + id : "") + ": (empty)" + (((TextView) v).getHint() != null ? " " + ((TextView) v).getHint() : "") + error((TextView) v));
		} else if (id != null && (v instanceof AdapterView || v instanceof RecyclerView || v instanceof ViewPager || v instanceof ViewAnimator)) {
			out.println(indent + "list #" + id);
		} else if (id != null && v.hasOnClickListeners()) {
			out.println(indent + "tap #" + id);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printViews(g.getChildAt(i), indent);
			}
		}
	}

	/** A field's error, as its popup shows it. */
	private static String error(TextView v) {
		return v.getError() != null ? " (error: " + v.getError() + ")" : "";
	}

	/** The links (clickable spans) in a text, which `press` taps. */
	private static String links(TextView v) {
		String links = "";
		if (v.getText() instanceof Spanned) {
			Spanned text = (Spanned) v.getText();
			for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
				links += " [link: " + text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + "]";
			}
		}
		return links;
	}

	/** The ids of the views that handle taps (a notification's buttons), for `notification ID`. */
	private String taps(View v) {
		String taps = idName(v) != null && v.hasOnClickListeners() ? " #" + idName(v) : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			taps += taps(((ViewGroup) v).getChildAt(i));
		}
		return taps;
	}

	private static final Pattern FRAME = Pattern.compile("<iframe[^>]*src=\"([^\"]*)\"");
	private static final Pattern TOP = Pattern.compile("window\\.top\\.location\\.href='([^']*)'");

	/** A WebView's page: its address, or the text of the HTML it was handed (its frame's address when it has no text). */
	private static String page(WebView web) {
		if (shadowOf(web).getLastLoadedUrl() != null) {
			return shadowOf(web).getLastLoadedUrl();
		}
		String text = html(web).replaceAll("(?s)<script.*?</script>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		return text.isEmpty() && frame(web) != null ? "(frame " + frame(web) + ")" : text;
	}

	/** The HTML the WebView was handed, or "". */
	private static String html(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data
				: shadowOf(web).getLastLoadData() != null ? shadowOf(web).getLastLoadData().data : "";
	}

	/** The address of the frame in the HTML the WebView was handed, or null. */
	private static String frame(WebView web) {
		Matcher frame = FRAME.matcher(html(web));
		return frame.find() ? frame.group(1).replace("&amp;", "&") : null;
	}

	/** A view slid sideways out of its parent (a row's closed options, a pager's pages aside), which no one sees. */
	private static boolean slidOut(View v) {
		View parent = v.getParent() instanceof View ? (View) v.getParent() : null;
		return parent != null && v.getWidth() > 0 && parent.getWidth() > 0
				&& (v.getX() >= parent.getScrollX() + parent.getWidth() || v.getX() + v.getWidth() <= parent.getScrollX());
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
		String[] a = line.trim().split("\\s+");
		switch (w[0]) {
			case "tap":
				if (a.length == 5 && a[2].equals("in")) {
					inRow(find(a[3]), Integer.parseInt(a[4]), a[1]).performClick();
				} else {
					find(w[1]).performClick();
				}
				break;
			case "row":
				clickRow(find(w[1]), Integer.parseInt(w[2]));
				break;
			case "swipe":
				swipe(find(a[1]), Integer.parseInt(a[2]), a[3].equals("left"));
				break;
			case "drag":
				drag(find(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
				break;
			case "pick":
				pick((AdapterView<?>) find(a[1]), Integer.parseInt(a[2]));
				break;
			case "type":
				(w[1].equals("-") ? dialogField() : (TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
				break;
			case "press":
				press(line.trim().substring(6).trim());
				break;
			case "back":
				back();
				break;
			case "wait":
				await(Integer.parseInt(w[1]));
				return;
			case "broadcast":
				app().sendBroadcast(broadcast(line.trim().substring(10).trim().split("\\s+")));
				break;
			case "notification":
				if (a.length > 1) {
					tapInNotification(a[1]);
				} else {
					tapNotification();
				}
				break;
			case "choose":
				app().startActivity(new Intent(choices.get(Integer.parseInt(w[1]) - 1)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			case "web":
				web((WebView) find(a[1]), a.length > 2 ? a[2] : null);
				break;
			case "picture":
				picture(line.trim().substring(8).trim());
				break;
			case "slide":
				slide((SeekBar) find(a[1]), Integer.parseInt(a[2]));
				break;
			case "focus":
				focus(Integer.parseInt(w[1]));
				break;
			case "facebook":
				// another person signs in to the Facebook app (its stand-in keeps the device's user there)
				app().getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE).edit().clear().commit();
				break;
			case "terms":
				backend.publishTerms();
				break;
			case "view":
				view(w[1]);
				break;
			case "start":
				start(a);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
		}
		settle();
	}

	private int id(String idName) {
		return app().getResources().getIdentifier(idName, "id", app().getPackageName());
	}

	public View find(String idName) {
		int id = id(idName);
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (shown(d) && d.findViewById(id) != null) {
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
		View row = rowView(list, position);
		// a row that handles its own taps gets the tap; otherwise the list's item listener does; else a
		// finger's tap on the row (a row's swipe listener tells a tap from a swipe)
		if (row.hasOnClickListeners() || !(list instanceof AdapterView || list instanceof RecyclerView)) {
			row.performClick();
		} else if (list instanceof AdapterView && ((AdapterView<?>) list).getOnItemClickListener() != null) {
			((AdapterView<?>) list).performItemClick(row, position, ((AdapterView<?>) list).getItemIdAtPosition(position));
		} else {
			Rect r = bounds(list, row);
			gesture(list, r.exactCenterX(), r.exactCenterY(), r.exactCenterX(), r.exactCenterY(), 0);
		}
	}

	/** Row N of a list (ListView, RecyclerView) or page N of a ViewPager or ViewFlipper, brought into view. */
	private View rowView(View list, int n) {
		if (list instanceof RecyclerView) {
			((RecyclerView) list).scrollToPosition(n);
		} else if (list instanceof AdapterView) {
			((AdapterView<?>) list).setSelection(n);
		} else if (list instanceof ViewPager) {
			((ViewPager) list).setCurrentItem(n, false);
		} else if (list instanceof ViewAnimator) {
			((ViewAnimator) list).setDisplayedChild(n);
		} else {
			throw new IllegalArgumentException("not a list: " + idName(list));
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (list instanceof RecyclerView) {
			return ((RecyclerView) list).findViewHolderForAdapterPosition(n).itemView;
		} else if (list instanceof AdapterView) {
			return ((AdapterView<?>) list).getChildAt(n - ((AdapterView<?>) list).getFirstVisiblePosition());
		} else if (list instanceof ViewAnimator) {
			return ((ViewAnimator) list).getCurrentView();
		}
		try {
			// a pager keeps each page's position in its layout params
			java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
			position.setAccessible(true);
			for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
				View page = ((ViewGroup) list).getChildAt(i);
				if (!((ViewPager.LayoutParams) page.getLayoutParams()).isDecor && position.getInt(page.getLayoutParams()) == n) {
					return page;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException("no page " + n);
	}

	/** Chooses item N of a spinner; its listener is told once, on layout, as on a device. */
	private static void pick(AdapterView<?> spinner, int n) {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			spinner.setSelection(n);
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** The view with that id in row N of the list. */
	private View inRow(View list, int n, String idName) {
		View v = rowView(list, n).findViewById(id(idName));
		if (v == null) {
			throw new IllegalArgumentException("no view #" + idName + " in row " + n);
		}
		return v;
	}

	/** A finger across row N of the list: right to left ("left"), which opens a row's options, or back. */
	private void swipe(View list, int n, boolean left) {
		Rect r = bounds(list, rowView(list, n));
		float from = list.getWidth() * (left ? 0.9f : 0.1f), to = list.getWidth() * (left ? 0.1f : 0.9f);
		gesture(list, from, r.exactCenterY(), to, r.exactCenterY(), 10);
	}

	/** Drags row FROM onto row TO by its handle (#imageViewPlaylistsNowPlayingItemIconEdit). */
	private void drag(View list, int from, int to) {
		View row = rowView(list, from);
		View handle = row.findViewById(id("imageViewPlaylistsNowPlayingItemIconEdit"));
		if (handle == null || !handle.isShown()) {
			throw new IllegalArgumentException("row " + from + " shows no drag handle");
		}
		Rect r = bounds(list, handle);
		float dy = (to - from) * row.getHeight() + Math.signum(to - from) * row.getHeight() * 0.6f;
		gesture(list, r.exactCenterX(), r.exactCenterY(), r.exactCenterX(), r.exactCenterY() + dy, 10);
	}

	/** Where the view is within the list. */
	private static Rect bounds(View list, View v) {
		Rect r = new Rect();
		v.getDrawingRect(r);
		((ViewGroup) list).offsetDescendantRectToMyCoords(v, r);
		return r;
	}

	/** A finger down on the view, moved in that many frames of 16 ms, and lifted. */
	private static void gesture(View v, float x0, float y0, float x1, float y1, int frames) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, down, x0, y0);
		for (int i = 1; i <= frames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			touch(v, MotionEvent.ACTION_MOVE, down, x0 + (x1 - x0) * i / frames, y0 + (y1 - y0) * i / frames);
		}
		touch(v, MotionEvent.ACTION_UP, down, x1, y1);
	}

	static void touch(View v, int action, long down, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The text field of the top dialog (some dialogs build theirs without an id). */
	TextView dialogField() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			EditText field = shown(dialogs.get(i)) ? field(dialogs.get(i).getWindow().getDecorView()) : null;
			if (field != null) {
				return field;
			}
		}
		throw new IllegalArgumentException("no dialog with a text field");
	}

	private static EditText field(View v) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText field = field(((ViewGroup) v).getChildAt(i));
			if (field != null) {
				return field;
			}
		}
		return v instanceof EditText && v.isShown() ? (EditText) v : null;
	}

	/** Taps the newest status-bar notification as the status bar does: sends its content intent, drops it if it auto-cancels. */
	private void tapNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification newest = newestNotification();
		try {
			newest.getNotification().contentIntent.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			nm.cancel(newest.getTag(), newest.getId());
		}
	}

	private StatusBarNotification newestNotification() {
		StatusBarNotification newest = null;
		for (StatusBarNotification n : ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			newest = newest == null || n.getPostTime() >= newest.getPostTime() ? n : newest;
		}
		if (newest == null) {
			throw new IllegalArgumentException("no notification");
		}
		return newest;
	}

	/** Taps the button with that id in the newest notification: the status bar builds its view, and the tap sends its pending intent. */
	private void tapInNotification(String idName) {
		View button = newestNotification().getNotification().contentView.apply(app(), new FrameLayout(app())).findViewById(id(idName));
		if (button == null) {
			throw new IllegalArgumentException("no #" + idName + " in the notification");
		}
		button.performClick();
	}

	/** "web ID [URL]": the WebView's page (its address, or its HTML's frame) loads through the setting; with URL, the page goes there. */
	private void web(WebView web, String url) {
		try {
			if (url != null) {
				navigate(web, url);
				return;
			}
			url = shadowOf(web).getLastLoadedUrl() != null ? shadowOf(web).getLastLoadedUrl() : frame(web);
			if (url == null) {
				throw new IllegalArgumentException("the page loads nothing");
			}
			load(web, url);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The page goes to the address as a WebView's does: its client may take it, else the page loads it. */
	private void navigate(WebView web, String url) throws IOException {
		WebViewClient client = shadowOf(web).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
			load(web, url);
		}
	}

	/** Fetches a page through the setting; where it redirects or sends the top window on, the page goes to that address. */
	private void load(WebView web, String url) throws IOException {
		HttpURLConnection page = (HttpURLConnection) new URL(ServerConnection.getServerUrl(url)).openConnection();
		page.setInstanceFollowRedirects(false);
		String next = page.getHeaderField("Location");
		if (next == null) {
			java.io.InputStream body = page.getResponseCode() < 400 ? page.getInputStream() : page.getErrorStream();
			Matcher top = TOP.matcher(body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8));
			next = top.find() ? top.group(1) : null;
		}
		page.disconnect();
		if (next != null) {
			navigate(web, next);
		}
	}

	/** "picture FILE": the gallery or camera started last hands FILE back, the gallery as a media-store image, the camera written where the app asked. */
	private void picture(String file) {
		if (pictureStart == null) {
			throw new IllegalArgumentException("no gallery or camera is open");
		}
		Intent result = new Intent();
		if (Intent.ACTION_PICK.equals(pictureStart.getAction())) {
			result.setData(mediaStore.add(new File(file).getAbsolutePath(), MediaStore.Images.Media.INTERNAL_CONTENT_URI));
		} else {
			Uri output = pictureStart.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			String path = output.getPath();
			if (!"file".equals(output.getScheme())) {
				Cursor row = app().getContentResolver().query(output, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
				row.moveToFirst();
				path = row.getString(0);
				row.close();
			}
			try {
				Files.copy(Paths.get(file), Paths.get(path), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// and answers with a thumbnail
			result.putExtra("data", android.graphics.BitmapFactory.decodeFile(path));
		}
		shadowOf(pictureFor).receiveResult(pictureStart, Activity.RESULT_OK, result);
		pictureStart = null;
	}

	/** Moves the seek bar to N as a finger does: the touch starts, the progress changes from the user, the touch stops. */
	private static void slide(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		try {
			java.lang.reflect.Method change = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
			change.setAccessible(true);
			change.invoke(bar, progress, true, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		listener.onStopTrackingTouch(bar);
	}

	/** Another app takes or gives back the sound: the listener the app registered hears AudioManager's change. */
	private void focus(int change) {
		ShadowAudioManager.AudioFocusRequest request = shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
		if (request == null) {
			throw new IllegalArgumentException("the app has not asked for the audio focus");
		}
		request.listener.onAudioFocusChange(change);
	}

	/** Opens a link as a browser does: a VIEW intent with the browser's extras, to the app's activity that takes it. */
	private void view(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
				.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ResolveInfo handler = app().getPackageManager().resolveActivity(intent, 0);
		if (handler == null) {
			throw new IllegalArgumentException("the app does not open " + url);
		}
		app().startActivity(intent.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
	}

	/** "start CLASS key=value ...": starts a declared activity (by its name or simple name) as am start does. */
	private void start(String[] words) {
		try {
			for (ActivityInfo a : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
				if (a.name.equals(words[1]) || a.name.endsWith("." + words[1])) {
					app().startActivity(withExtras(new Intent().setClassName(app(), a.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), words, 2));
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException("no activity " + words[1] + " in the manifest");
	}

	/** Lets that many seconds pass on the app's clock (its delayed posts) and in real time (Java timers), second by second. */
	private void await(int seconds) {
		long realStart = System.currentTimeMillis(), appStart = SystemClock.uptimeMillis();
		for (int s = 1; s <= seconds; s++) {
			settle(1);
			sleep(Math.max(0, realStart + s * 1000L - System.currentTimeMillis()));
			long behind = appStart + s * 1000L - SystemClock.uptimeMillis();
			if (behind > 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind));
			}
		}
		settle(0);
	}

	/** Presses the view (of the top dialog first) that shows the text, or its nearest parent that handles taps. */
	public void press(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (shown(dialogs.get(i)) && pressIn(dialogs.get(i).getWindow().getDecorView(), text)) {
				return;
			}
		}
		if (current() == null || !pressIn(current().getWindow().getDecorView(), text)) {
			throw new IllegalArgumentException("no button \"" + text + "\" on this screen");
		}
	}

	private boolean pressIn(View v, String text) {
		if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return tapNearest(v);
		}
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
			Spanned shown = (Spanned) ((TextView) v).getText();
			for (ClickableSpan link : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
				if (text.contentEquals(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)))) {
					link.onClick(v);
					return true;
				}
			}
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

	/** Taps the view or, when it does not handle taps, the nearest parent that does (a list row: the list's item tap). */
	private static boolean tapNearest(View v) {
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners() || v instanceof CompoundButton) {
				return v.performClick();
			} else if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				return list.performItemClick(v, position, list.getItemIdAtPosition(position));
			}
		}
		return false;
	}

	public void back() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (shown(dialogs.get(i))) {
				dialogs.get(i).onBackPressed();
				return;
			}
		}
		current().onBackPressed();
	}

	/** "ACTION key=value ...". */
	private Intent broadcast(String[] words) {
		Intent intent = new Intent(words[0]);
		intent.setPackage(app().getPackageName());
		return withExtras(intent, words, 1);
	}

	/** Adds the "key=value" words from index `from` on as extras; a key named "keycode" becomes a media-button KeyEvent. */
	private static Intent withExtras(Intent intent, String[] words, int from) {
		for (int i = from; i < words.length; i++) {
			String[] kv = words[i].split("=", 2);
			if (kv[0].equals("keycode")) {
				intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(kv[1])));
			} else {
				intent.putExtra(kv[0], kv[1]);
			}
		}
		return intent;
	}

	/** The device's media store, as the gallery and camera use it: a picture a row, at its file path. */
	public static class MediaStoreProvider extends ContentProvider {
		private final List<String> paths = new ArrayList<String>();

		synchronized Uri add(String path, Uri table) {
			paths.add(path);
			return Uri.withAppendedPath(table, String.valueOf(paths.size()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/** The scan Android runs for a file Uri handed to the camera (MediaStore.scanFile): the file gets a row. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
			return out;
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			row.addRow(new Object[] {paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
			return row;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
