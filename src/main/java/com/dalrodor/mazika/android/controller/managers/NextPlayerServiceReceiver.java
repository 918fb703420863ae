/*
 * Broadcast receiver that, on any received intent, calls onPlayNextListener on each registered
 * observer. Observers live in a static list, so registrations are shared by every receiver
 * instance.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.cysalix.android.common.helper.Logger;

public class NextPlayerServiceReceiver extends BroadcastReceiver {
	
	static ArrayList<PlayerPlayNextObserver> playerPlayNextObservers = new ArrayList<PlayerPlayNextObserver>();
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.instance().v("Next-Play", "Next Play Service", false);
		notifyPlayerPlayNextObserversWithPrepare();
	}

	public static void addPlayerPlayNextObserver(PlayerPlayNextObserver playerObserver) {
		// Removing first keeps at most one entry per observer, as judged by equals, so
		// re-registering never causes double callbacks.
		removePlayerPlayNextObserver(playerObserver);
		playerPlayNextObservers.add(playerObserver);
	}
	
	private static void removePlayerPlayNextObserver(PlayerPlayNextObserver playerObserver) {
		playerPlayNextObservers.remove(playerObserver);
	}
	
	public void notifyPlayerPlayNextObserversWithPrepare() {
		if(playerPlayNextObservers.size() > 0) {
			for (PlayerPlayNextObserver playerObserver : playerPlayNextObservers) {
				playerObserver.onPlayNextListener();
			}
		}
	}
	
	public interface PlayerPlayNextObserver {
		public void onPlayNextListener();
	}
}
