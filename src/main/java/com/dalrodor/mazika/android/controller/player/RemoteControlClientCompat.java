/*
 * Thin wrapper that forwards each call to a framework RemoteControlClient built from the
 * media-button PendingIntent. Metadata is changed through MetadataEditorCompat, whose setters
 * return the editor for chaining; the client sees the changes only once apply is called.
 */
package com.dalrodor.mazika.android.controller.player;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * Lock-screen controls of PlayerService, on the framework RemoteControlClient.
 */
@TargetApi(14)
public class RemoteControlClientCompat {

    private RemoteControlClient mActualRemoteControlClient;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        mActualRemoteControlClient = new RemoteControlClient(mediaButtonIntent);
    }

    /**
     * An inner class, so each editor belongs to one wrapper; its private constructor leaves
     * editMetadata as the only way to create one.
     */
    public class MetadataEditorCompat {

        private RemoteControlClient.MetadataEditor mActualMetadataEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            mActualMetadataEditor.putLong(key, value);
            return this;
        }

        public void apply() {
            mActualMetadataEditor.apply();
        }
    }

    /**
     * With startEmpty true the existing metadata is cleared before the new values are set; with
     * false the new values are added on top of it.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
    }

    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    /**
     * RemoteControlHelper passes this object to AudioManager.registerRemoteControlClient.
     */
    public RemoteControlClient getActualRemoteControlClientObject() {
        return mActualRemoteControlClient;
    }
}
