/*
 * Relays a player-close broadcast to every registered observer. Observers register through the
 * static addPlayerCloseObserver into a list shared by all receiver instances. Each onReceive calls
 * them in registration order.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.cysalix.android.common.helper.Logger;

public class ClosePlayerServiceReceiver extends BroadcastReceiver {

    /** Static List of player interface observers to be notified when the player close broadcast is received. */
    static ArrayList<PlayerCloseObserver> playerCloseObservers = new ArrayList<PlayerCloseObserver>();

    /**
     * The intent's action and extras are never read; any delivered broadcast triggers the
     * notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

       notifyPlayerObserversWithClose();

    }

    public interface PlayerCloseObserver {

        /**
         * When music player is closed
         */
        public void onPlayCloseListener();

    }

    /**
     * Removing first keeps an observer from being listed twice through this method. Re-adding it
     * moves it to the end of the call order.
     */
    public static void addPlayerCloseObserver(PlayerCloseObserver playerObserver) {
        //Avoid repetition
        removePlayerCloseObserver(playerObserver);
        playerCloseObservers.add(playerObserver);

    }

    private static void removePlayerCloseObserver(PlayerCloseObserver playerObserver) {
        playerCloseObservers.remove(playerObserver);

    }


    public void notifyPlayerObserversWithClose() {

        Logger.instance().v("Close_Notif_Service", playerCloseObservers,false);
        if (playerCloseObservers.size() > 0) {
            for (ClosePlayerServiceReceiver.PlayerCloseObserver playerObserver : playerCloseObservers) {
                playerObserver.onPlayCloseListener();
            }
        }
    }

}
