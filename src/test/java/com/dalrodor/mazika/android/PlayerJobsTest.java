package com.dalrodor.mazika.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrodor.mazika.android.controller.player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

	static {
		AppHost.startBackend();
	}

	private AppHost host;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final List<String> sources = new ArrayList<String>();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				synchronized (sources) {
					sources.add(source.toString());
				}
				return new ShadowMediaPlayer.MediaInfo(200000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				synchronized (players) {
					players.add(player);
				}
			}
		});
		host = new AppHost(System.out);
	}

	@After
	public void tearDown() {
		PlayerManager.getInstance().stop();
		host.settle();
	}

	@Test
	public void explore() throws Exception {
		host.launchFromVodafoneIn(AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json"));
		tapCard("أضواء المدينة");
		until(PlayerManager.PlayerState.PLAYING);
		host.printScreen();
		System.out.println("STATE " + PlayerManager.getInstance().getState() + " sources " + sources + " players " + players.size());
	}

	/** Settles until the player reaches this state (the service works on its own thread). */
	private void until(PlayerManager.PlayerState state) throws InterruptedException {
		for (int i = 0; i < 200 && PlayerManager.getInstance().getState() != state; i++) {
			Thread.sleep(20);
			host.settle();
		}
		assertEquals(state, PlayerManager.getInstance().getState());
	}

	/** Taps the home card that shows this text (the card, not the text, takes the tap). */
	private void tapCard(String text) {
		View v = findText(host.current().getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		host.settle();
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
