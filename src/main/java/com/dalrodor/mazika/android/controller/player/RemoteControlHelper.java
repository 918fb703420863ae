/*
 * Registers a wrapped lock-screen client with the AudioManager by handing it the framework
 * RemoteControlClient inside the wrapper.
 */
package com.dalrodor.mazika.android.controller.player;

import android.annotation.TargetApi;
import android.media.AudioManager;

@TargetApi(14)
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager,
            RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
    }
}
