/*
 * Turns hardware and lock-screen media-button broadcasts into broadcasts to the player's pause,
 * next and previous receivers. Only key-down events are acted on, so one press and its release
 * give a single command.
 */
package com.dalrodor.mazika.android.controller.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalrodor.mazika.android.controller.managers.NextPlayerServiceReceiver;
import com.dalrodor.mazika.android.controller.managers.PausePlayerServiceReceiver;
import com.dalrodor.mazika.android.controller.managers.PreviousPlayerServiceRecevier;

import net.cysalix.android.common.helper.Logger;

public class MusicIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "MusicIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.instance().v(TAG, "Action: " + intent.getAction(), false);
        if (!intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")
                && intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
            // The pressed key arrives as a KeyEvent in the standard key-event extra of the
            // media-button intent.
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");
            Logger.instance().v(TAG, "keyEvent.getAction(): " + keyEvent.getAction() + "  Code: " + keyEvent.getKeyCode(), false);
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    // Play, pause, play-pause, stop and the headset button all share the pause
                    // receiver; any key code not listed falls through the switch and is ignored.
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        context.sendBroadcast(new Intent(context, PausePlayerServiceReceiver.class));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        context.sendBroadcast(new Intent(context, NextPlayerServiceReceiver.class));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        context.sendBroadcast(new Intent(context, PreviousPlayerServiceRecevier.class));
                        break;
                }
            }
        }
    }
}
