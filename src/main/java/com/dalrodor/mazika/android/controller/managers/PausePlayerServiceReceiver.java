/*
 * Fans each broadcast out to every registered play/pause observer, in registration order, on the
 * thread that runs onReceive. The static list keeps observers strongly referenced. Its only
 * removal is private and used for deduplication, so registered observers are never dropped.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.cysalix.android.common.helper.Logger;

/**
 * Play/pause from the notification button and the media keys. The observer list is static, as in
 * NextPlayerServiceReceiver.
 */
public class PausePlayerServiceReceiver extends BroadcastReceiver {

	static ArrayList<PlayerPlayPauseObserver> playerPlayPauseObservers = new ArrayList<PlayerPlayPauseObserver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.instance().v("Pause-Play", "Play Pause Service", false);
		notifyPlayerPlayPauseObservers();
	}

	/**
	 * Removing first means a re-registered observer moves to the end of the list instead of
	 * appearing twice. Equality follows the observer's equals.
	 */
	public static void addPlayerPlayPauseObserver(PlayerPlayPauseObserver playerObserver) {
		// Avoid repetition
		removePlayerPlayPauseObserver(playerObserver);
		playerPlayPauseObservers.add(playerObserver);
	}

	private static void removePlayerPlayPauseObserver(PlayerPlayPauseObserver playerObserver) {
		playerPlayPauseObservers.remove(playerObserver);
	}

	public void notifyPlayerPlayPauseObservers() {
		// Observers must not register from inside the callback, because adding to the list during
		// this loop makes the iterator throw ConcurrentModificationException.
		for (PlayerPlayPauseObserver playerObserver : playerPlayPauseObservers) {
			playerObserver.onPlayPauseListener();
		}
	}

	public interface PlayerPlayPauseObserver {
		public void onPlayPauseListener();
	}
}
