package com.dalrodor.mazika.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	static {
		AppHost.startBackend();
	}

	private AppHost host = new AppHost(System.out);

	private Activity start() throws Exception {
		return host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json"));
	}

	@Test
	public void explore() throws Exception {
		start();
		host.step("tap relativeLayoutHomeFormHelper");
		host.printScreen();
	}
}
