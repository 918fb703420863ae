/*
 * Plays streamed music in a started service: each incoming intent is queued to a private
 * background thread and dispatched by its action to play, pause, stop, resume or seek. play builds
 * a fresh MediaPlayer, registers the media-button receiver and lock-screen controls, goes
 * foreground and takes a Wi-Fi lock, then prepares asynchronously; onPrepared requests audio focus
 * and hands the player to PlayerManager. Prepared, completion and error callbacks pass through
 * this class to the shared PlayerManager, which also supplies the current song and the foreground
 * notification. Losing audio focus pauses through PlayerManager and sets isWaitingForAudioFocus so
 * that a later focus gain starts playback again.
 */
package com.dalrodor.mazika.android.controller.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.robbocon.Content;

import net.cysalix.android.common.helper.Logger;

@TargetApi(14)
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * Static so that getCurrentPosition can read it without an instance; initMediaPlayer releases
     * the previous player, so at most one exists at a time.
     */
    private static MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private WifiManager.WifiLock mWifiLock;
    /**
     * Set when focus is lost while playing or buffering; cleared on focus gain, stop, error and
     * destroy.
     */
    private boolean isWaitingForAudioFocus;
    public static final String KEY_STING_NAME = "name";
    public static final String KEY_STING_URL = "url";
    public static final String KEY_INT_SEEK_POSITION = "position";
    public static final String ACTION_START = "start";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_SEEK = "seek";
    private PlayerManager playerManager = PlayerManager.getInstance();
    private String lastPlayedTrackInfo;

    ComponentName mMediaButtonReceiverComponent;

    RemoteControlClientCompat mRemoteControlClientCompat;


    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "wifi_lock_mazika_player");

        // Without reference counting, the repeated acquire calls in play and resume are all undone
        // by a single release.
        mWifiLock.setReferenceCounted(false);
        // The thread's own looper makes intents run one at a time, in arrival order, off the main
        // thread.
        HandlerThread thread = new HandlerThread("Service[Mazike Player Service]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        mMediaButtonReceiverComponent = new ComponentName(PlayerService.this,
                MusicIntentReceiver.class);

    }

    /**
     * Runs on the handler thread; unknown actions are ignored, and a seek intent without a
     * position seeks to 0.
     */
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            String streamURL = intent.getStringExtra(KEY_STING_URL);
            String songName = intent.getStringExtra(KEY_STING_NAME);
            play(songName, streamURL);
        } else if (action.equals(ACTION_PAUSE)) {
            pause();
        } else if (action.equals(ACTION_STOP)) {
            stop();
        } else if (action.equals(ACTION_RESUME)) {
            resume();
        } else if (action.equals(ACTION_SEEK)) {
            int pos = intent.getIntExtra(KEY_INT_SEEK_POSITION, 0);
            seek(pos);
        }
    }

    private void play(String songName, String url) {
        if (url != null) {
            try {
                // initMediaPlayer first releases any existing player, so starting a track while
                // another plays replaces it.
                initMediaPlayer();

                MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
                showPlayerOnLockScreen();
                makeServiceForeground();

                mWifiLock.acquire();
                lastPlayedTrackInfo = "Name[" + songName + "]URL[" + url + "]";
                mMediaPlayer.setDataSource(url);
                // prepareAsync returns at once; the rest of the start happens in onPrepared once
                // the stream is ready.
                mMediaPlayer.prepareAsync();
                if (mRemoteControlClientCompat != null) {
                    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    Logger.instance().v("Player-Service-Lock", "Show On Lock screen - PLAYING", false);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                stop();
            }
        }
    }

    public void showPlayerOnLockScreen() {
        if (Consts.OS_TARGET != Consts.TargetOS.BB10) {
            Content currentSong = PlayerManager.getInstance().getCurrentContent();
            // Lock-screen controls are set up only on KitKat or later and when a current song is
            // known; otherwise the case is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && currentSong != null) {

                // The client is created once and reused for later tracks; its pending intent
                // targets MusicIntentReceiver, so lock-screen buttons arrive there as media-button
                // broadcasts.
                if (mRemoteControlClientCompat == null) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    intent.setComponent(mMediaButtonReceiverComponent);
                    mRemoteControlClientCompat = new RemoteControlClientCompat(
                            PendingIntent.getBroadcast(this, /*requestCode*/0, intent, /*flags*/0));

                    RemoteControlHelper.registerRemoteControlClient(mAudioManager,
                            mRemoteControlClientCompat);
                }
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                int flags = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
                // Radio drops the previous and next buttons, leaving play, pause and stop.
                if (playerManager.isPlayingRadio()) {
                    flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP;
                }
                mRemoteControlClientCompat.setTransportControlFlags(flags);

                // Passing true starts from cleared metadata, so fields from the previous track do
                // not linger.
                RemoteControlClientCompat.MetadataEditorCompat metadataEditor = mRemoteControlClientCompat.editMetadata(true);
                metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist().getName())
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentSong.getAlbum().getName())
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getName())
                        .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
                                currentSong.getDurationSeconds())
                        .apply();
                Logger.instance().v("Player-Service-Lock", "Show On Lock screen", false);
            } else {
                Logger.instance().v("Player-Service-Lock", "OS: " + Build.VERSION.SDK_INT + " , Content: " + currentSong, false);
            }
        }
    }

    /**
     * Focus is requested again because pause may have abandoned it; a denial is only logged and
     * playback starts anyway.
     */
    private void resume() {
        requestAutoFocuse();
        mWifiLock.acquire();
        mMediaPlayer.start();
        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            Logger.instance().v("Player-Service-Lock", "Show On Lock screen - RESUME", false);

        }
        makeServiceForeground();
    }

    private void pause() {

        mWifiLock.release();
        mMediaPlayer.pause();

        // While waiting for focus, the focus request is kept so this listener can still receive
        // AUDIOFOCUS_GAIN and restart playback; otherwise focus is abandoned.
        if (!isWaitingForAudioFocus) {
            releaseAudioFocus();
        }

        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            Logger.instance().v("Player-Service-Lock", "Show On Lock screen - PAUSED", false);
        }
        // The service stays foreground while paused, so its notification remains.
        makeServiceForeground();
    }

    private void seek(int pos) {
        // Seeks are ignored unless the player is actively playing; a paused track keeps its
        // position.
        if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying())) {
            mMediaPlayer.seekTo(pos);
        }

    }

    private void stop() {
        // Cleared first so a later focus gain cannot restart a stopped track.
        isWaitingForAudioFocus = false;
        stopMediaPlayer();
        // Passing true also removes the notification.
        stopForeground(true);
        mWifiLock.release();
        releaseAudioFocus();
        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            Logger.instance().v("Player-Service-Lock", "Show On Lock screen - STOPPED", false);
        }
    }

    /**
     * The finally block releases the player and clears the field even when stop or reset throws,
     * since the return in the catch still runs it. Afterwards getCurrentPosition returns 0 and
     * seek does nothing.
     */
    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
            } catch (Exception e) {
                return;
            } finally {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * This class handles prepared, completion and error events itself, while info and
     * seek-complete events go straight to PlayerManager. The partial wake lock keeps the CPU
     * running during playback with the screen off.
     */
    private void initMediaPlayer() {
        stopMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(playerManager);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(playerManager);
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    public static int getCurrentPosition() {
        // The field is copied to a local so that a player nulled between the check and the call
        // cannot throw; a player in the wrong state also gives 0.
        MediaPlayer mp = mMediaPlayer;
        if (mp == null) {
            return 0;
        }
        try {
            return mp.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    void makeServiceForeground() {
        if (Consts.OS_TARGET != Consts.TargetOS.BB10) {
            Notification notification = playerManager.getForegroundNotificationBuilder(getApplicationContext());
            // The same id 1 is used on every call, so each call replaces the one notification
            // instead of adding another.
            startForeground(1, notification);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gain restarts playback only if it was paused for a focus loss and a player still exists.
        // Loss pauses only a playing or buffering track, so a track the user paused is not resumed
        // on the next gain. Ducking changes nothing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Engine.LOGGER.info("Player Service gain audio focus");
                if (isWaitingForAudioFocus) {
                    if (mMediaPlayer != null)
                        playerManager.start();
                }
                isWaitingForAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Engine.LOGGER.info("Player Service loss audio focus");
                if (playerManager.getState() == PlayerManager.PlayerState.PLAYING
                        || playerManager.getState() == PlayerManager.PlayerState.BUFFERING) {
                    playerManager.pause();
                    isWaitingForAudioFocus = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (playerManager.getState() == PlayerManager.PlayerState.PLAYING) {
                }
                break;
        }

        // Every focus change rebuilds the foreground notification.
        makeServiceForeground();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Focus is requested only once the stream is prepared, so other audio is not interrupted
        // while buffering.
        requestAutoFocuse();
        playerManager.onPrepared(mp);
    }

    /**
     * Returns false when focus is not granted; onPrepared and resume ignore the result.
     */
    private boolean requestAutoFocuse() {
        int focusResult = mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogManager.warning("starting music playing without audio focus granted");
            return false;
        }

        return true;
    }

    private void releaseAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isWaitingForAudioFocus = false;
        mWifiLock.release();
        return playerManager.onError(mp, what, extra, lastPlayedTrackInfo);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mWifiLock.release();
        playerManager.onCompletion();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent, as delivered when the system restarts a sticky service, is skipped;
        // otherwise the intent and its startId go to the background handler.
        if (intent != null) {
            Message msg = mServiceHandler
                    .obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_STICKY makes the system recreate the service after it is killed, redelivering a
        // null intent that onStart ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isWaitingForAudioFocus = false;
        // The looper is quit before teardown so that queued intents are not handled afterwards.
        mServiceLooper.quit();
        stop();
        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
        mWifiLock.release();
    }

    /**
     * Bound to the background looper; each message carries one intent in obj and its startId in
     * arg1.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }
}
