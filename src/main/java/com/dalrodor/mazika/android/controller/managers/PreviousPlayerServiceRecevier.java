/*
 * Relays each previous-track broadcast to every registered observer, in the order they registered,
 * on the thread that runs onReceive. The static list holds observers strongly, and its only
 * removal step is the private one used to avoid duplicates, so observers are never dropped.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.cysalix.android.common.helper.Logger;

/**
 * Previous track from the notification button and the media keys. The observer list is static, as
 * in NextPlayerServiceReceiver.
 */
public class PreviousPlayerServiceRecevier extends BroadcastReceiver {

	static ArrayList<PlayerPlayPreviousObserver> playerPlayPreviousObservers = new ArrayList<PlayerPlayPreviousObserver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.instance().v("Previous-Play", "Previous Play Service", false);
		notifyPlayerPlayPreviousObservers();
	}

	/**
	 * Removing first keeps each observer, by equals, in the list once; registering again moves it
	 * to the end.
	 */
	public static void addPlayerPlayPreviousObserver(PlayerPlayPreviousObserver playerObserver) {
		// Avoid repetition
		removePlayerPlayPreviousObserver(playerObserver);
		playerPlayPreviousObservers.add(playerObserver);
	}

	private static void removePlayerPlayPreviousObserver(PlayerPlayPreviousObserver playerObserver) {
		playerPlayPreviousObservers.remove(playerObserver);
	}

	public void notifyPlayerPlayPreviousObservers() {
		// Adding an observer from within onPlayPreviousListener would change the list
		// mid-iteration and make the loop throw ConcurrentModificationException.
		for (PlayerPlayPreviousObserver playerObserver : playerPlayPreviousObservers) {
			playerObserver.onPlayPreviousListener();
		}
	}

	public interface PlayerPlayPreviousObserver {
		public void onPlayPreviousListener();
	}
}
