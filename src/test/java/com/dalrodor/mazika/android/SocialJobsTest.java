package com.dalrodor.mazika.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.player.PlayerManager;
import com.dalrodor.mazika.android.view.FriendPlaylistsActivity;
import com.dalrodor.mazika.android.view.HomeActivity;
import com.dalrodor.mazika.android.view.PlaylistActivity;
import com.dalrodor.mazika.android.view.ProfileActivity;
import com.dalrodor.mazika.android.view.RadioChannelsActivity;
import com.dalrodor.mazika.android.view.SearchActivity;
import com.dalrodor.mazika.android.view.SocialActivity;
import com.dalrodor.mazika.android.view.TwitterLoginActivity;
import com.facebook.Session;
import com.talravia.mazika.android.R;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Facebook link, friends' feed, friends' playlists, log out,
 * sharing and tweeting. Each user is a Vodafone IN line of its own; the Facebook
 * stand-in signs in one Facebook user per device.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	static {
		AppHost.startBackend();
	}

	static final PrintStream OUT = Boolean.getBoolean("tsocial.verbose") ? System.out
			: new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
				}
			});

	final AppHost host = new AppHost(OUT);

	@Before
	public void setUp() {
		// a fresh install: no user and no Facebook session in the process (earlier tests left theirs)
		host.freshProcess();
		Session.setActiveSession(null);
	}

	@After
	public void tearDown() {
		PlayerManager.getInstance().stop();
		closeAll(host);
	}

	/** The person leaves every screen, so none of them hears of later tests. */
	static void closeAll(AppHost host) {
		for (Activity a = host.current(); a != null; a = host.current()) {
			a.finish();
			host.settle();
		}
	}

	/** Linking Facebook (and its refusal), then the friends' feed: linked friends see each other's listening. */
	@Test
	public void linkedFriendsSeeEachOthersRadio() throws Exception {
		launch("201007770011");
		linkFacebook();
		assertTrue(UserManager.getInstance().getUserAccount().getIsFacebookConnected());
		host.step("tap imageViewHomeFormMenu");
		host.step("tap radioMenuLinearlayout");
		assertTrue(host.current() instanceof RadioChannelsActivity);
		View channel = ((ListView) host.find("radioChannelsRadioListView")).getChildAt(0);
		String radio = text(channel, R.id.nameRadioItemTextView);
		channel.performClick();
		host.settle();
		PlayerManager.getInstance().stop();

		// a second line on the same device: its Facebook user is already linked to the first
		launch("201007770012");
		linkFacebook();
		assertFalse(UserManager.getInstance().getUserAccount().getIsFacebookConnected());
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals(View.VISIBLE, host.find("loginButtonFacebookLinkSocial").getVisibility());
		host.back();

		host.step("facebook");
		linkFacebook();
		assertTrue(UserManager.getInstance().getUserAccount().getIsFacebookConnected());
		host.step("tap imageViewHomeFormMenu");
		assertEquals(View.VISIBLE, host.find("linearLayoutMenuSocial").getVisibility());
		assertTrue(((ViewPager) host.find("viewPagerMenuSocialFeed")).getAdapter().getCount() > 0);
		host.step("tap linearLayoutMenuSocial");
		assertTrue(host.current() instanceof SocialActivity);
		View row = rowWith(host, (ListView) host.find("listViewSocialFriendsList"), "201007770011");
		assertTrue(text(row, R.id.textViewSocialItemDeatilsFirstLine).endsWith(radio));
		row.findViewById(R.id.linearLayoutSocialItemItemPlay).performClick();
		host.settle();
		assertEquals(radio, PlayerManager.getInstance().getRadioChannel().getName());
	}

	/** A friend's playlists, opened read-only from the profile's friends tab. */
	@Test
	public void friendsPlaylistsOpenReadOnly() throws Exception {
		launch("201007770021");
		linkFacebook();
		host.step("facebook");
		launch("201007770022");
		linkFacebook();
		host.step("tap imageViewHomeFormMenu");
		host.step("tap linearLayoutMenuSetting");
		assertTrue(host.current() instanceof ProfileActivity);
		host.step("tap radioButtonProfileFriends");
		View friend = rowWith(host, (ListView) host.find("listViewProfileFriends"), "201007770021");
		friend.performClick();
		host.settle();
		assertTrue(host.current() instanceof FriendPlaylistsActivity);
		assertEquals("201007770021", ((TextView) host.find("textViewFriendPlaylistsTitle")).getText().toString());
		host.step("row listViewFriendPlaylists 0");
		Activity playlist = host.current();
		assertTrue(playlist instanceof PlaylistActivity);
		assertFalse(playlist.getIntent().getBooleanExtra("showContentDelete", true));
	}

	/** Sharing, then tweeting: an artist found in search is shared, and tweeted after a Twitter login. */
	@Test
	public void shareArtistThenTweet() throws Exception {
		launch("201007770041");
		host.step("tap imageViewHomeSearch");
		host.step("type editTextSearchSearch نور");
		host.step("tap radioBtnSearchArtists");
		View artist = rowWith(host, (ListView) host.find("listViewSearchArtists"), "نور حمدي");
		artist.findViewById(R.id.imageViewShareButton).performClick();
		host.settle();

		// the person picks Twitter in the chooser; the authorisation page sends the web view on to the callback
		host.step("choose 1");
		assertTrue(host.current() instanceof TwitterLoginActivity);
		host.step("web webviewTwitter");
		String message = AppHost.backend.tweets().get(AppHost.backend.tweets().size() - 1);
		assertTrue(message, message.matches("نور حمدي http://media-site.example/ar/artist/\\S+"));
		assertTrue(host.current() instanceof SearchActivity);
	}

	// ------------------------------------------------------------------ helpers

	private void launch(String mobile) throws Exception {
		String handOff = AppHost.readHandOff("stubs/vodafone-in/mazikaDataInfo.json").replace("201001234567", mobile);
		assertTrue(host.launchFromVodafoneIn(handOff) instanceof HomeActivity);
	}

	/** The menu's Facebook button (hidden in this flavor; its listener is the program's). */
	private void linkFacebook() {
		host.find("loginButtonFacebookLinkSocial").performClick();
		host.settle();
		host.printScreen();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row of the list that holds this text: a shown one, or one its adapter makes. */
	static View rowWith(AppHost host, ListView list, String text) {
		host.settle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (holds(row, text)) {
				return row;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	private static boolean holds(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
