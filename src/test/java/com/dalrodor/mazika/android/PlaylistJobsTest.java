package com.dalrodor.mazika.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

	static {
		AppHost.startBackend();
	}

	static View withText(View v, String text) {
		if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	static void tapText(AppHost host, String text) {
		View v = withText(host.current().getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		host.settle();
	}

	@Test
	public void explore() throws Exception {
		AppHost host = new AppHost(System.out);
		host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json"));
		tapText(host, "أغاني النهر");
		host.printScreen();
	}
}
