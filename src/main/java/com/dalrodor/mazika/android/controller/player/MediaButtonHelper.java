package com.dalrodor.mazika.android.controller.player;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Sends the media buttons to the given receiver (MusicIntentReceiver).
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
            ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
