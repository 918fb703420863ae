/*
 * Keeps one shared player that plays a queue of Content items by sending command intents ("start",
 * "pause", "resume", "seek", "stop") to PlayerService, and moves a PlayerState machine when the
 * media player reports back through onPrepared, onError, onCompletion, onInfo and onSeekComplete.
 * The inner PlayerInfo holds the queue in original and shuffled order and picks the next or
 * previous item under the shuffle and repeat flags. When the premium service is on and the user is
 * authenticated, start() also fires an asynchronous stream check, and requestObserver then either
 * restarts or stops playback and shows a dialog. Buffering, playing and complete events are posted
 * through uiHandler and sent to weakly held PlayerObserver listeners. Notification buttons send
 * broadcasts whose receivers call back into the observers registered in the constructor.
 */
package com.dalrodor.mazika.android.controller.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.LogManager;
import com.dalrodor.mazika.android.controller.backend.premium.CheckStreamSongOperation;
import com.dalrodor.mazika.android.controller.backend.premium.StreamSongDeductOperation;
import com.dalrodor.mazika.android.controller.backend.socialOperations.PlaySongRadioOperation;
import com.dalrodor.mazika.android.controller.managers.ClosePlayerServiceReceiver;
import com.dalrodor.mazika.android.controller.managers.NextPlayerServiceReceiver;
import com.dalrodor.mazika.android.controller.managers.PausePlayerServiceReceiver;
import com.dalrodor.mazika.android.controller.managers.PreviousPlayerServiceRecevier;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.controller.managers.VodafoneInEgManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.ContentCollection;
import com.dalrodor.mazika.android.view.MazikaApplication;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.PlayerActivity;
import com.dalrodor.mazika.android.view.UiEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cysalix.android.common.controller.backend.CTHttpError;
import net.cysalix.android.common.controller.backend.RequestHandler;
import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

@SuppressWarnings("rawtypes")
public class PlayerManager implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {
    /**
     * Event codes carried in Message.arg1 from the fireEvent* helpers to the switch in fireEvent.
     */
    private static final int EVENT_BUFFERING = 0;
    private static final int EVENT_PLAYING = 1;
    private static final int EVENT_COMPLETED = 2;

    /**
     * Weak references, so a listener that is never removed can still be collected; cleared entries
     * are pruned in removePlayerObserver and fireEvent.
     */
    private ArrayList<WeakReference<PlayerObserver>> playerObservers;
    /**
     * Reset to 0 at each start() and filled from mp.getDuration() in onPrepared, so it reads 0
     * while a track is still preparing.
     */
    private int currentTrackDuration;

    /**
     * Passed as the request id of every stream check; handleRequestFinished ignores results
     * carrying any other id.
     */
    public static String REQUEST_ID_CHECK_STREAMING = "CheckSongStream";

    /**
     * Static, reset only by the constructor and set in start(), so the expired-package dialog
     * appears at most once while the singleton lives.
     */
    public static boolean isStreamingExpiringDialogShown = false;

    /**
     * Records that the user asked to pause, separately from state: pause() sets it even when
     * nothing is playing, start() clears it, onPrepared pauses at once when it is set, and onError
     * does not skip ahead while it is set.
     */
    boolean isPaused;

    /**
     * PREPARING runs from start() until onPrepared; IDLE is set by stop, completion, errors and
     * before moving to another item.
     */
    public enum PlayerState {
        IDLE, PREPARING, BUFFERING, PLAYING, PAUSED;
    }

    private PlayerInfo mPlayerInfo;
    private PlayerState state;

    /**
     * Set by requestObserver after a failed stream check; while it is true start() fires a new
     * check and returns without playing, and only a successful check clears it.
     */
    private boolean isFailedToStream = false;

    /**
     * Field initializers run before this body, so the four receiver observer fields below are
     * already created when they are registered here.
     */
    public PlayerManager() {
        isStreamingExpiringDialogShown = false;
        state = PlayerState.IDLE;
        this.playerObservers = new ArrayList<WeakReference<PlayerObserver>>();
        this.mPlayerInfo = new PlayerInfo();

        PreviousPlayerServiceRecevier.addPlayerPlayPreviousObserver(playerPlayPreviousObserver);
        NextPlayerServiceReceiver.addPlayerPlayNextObserver(playerPlayNextObserver);
        PausePlayerServiceReceiver.addPlayerPlayPauseObserver(playerPlayPauseObserver);
        ClosePlayerServiceReceiver.addPlayerCloseObserver(playerCloseObserver);

    }

    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    static PlayerManager instance;

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * These three fields are set together by playCollection and cleared together by stop().
     */
    private Playlist nowPlayingPlaylist;
    private String collectionName;
    private CategoryInfo radioChannel;

    /**
     * Returns an empty string rather than null when nothing has been named.
     */
    public String getNowPlayingCollectionName() {
        return collectionName != null ? collectionName : "";
    }

    /**
     * Radio mode depends only on radioChannel being non-null; it hides the notification's previous
     * and next buttons.
     */
    public boolean isPlayingRadio() {
        return radioChannel != null;
    }

    public boolean isIdle() {
        return state == PlayerState.IDLE;
    }

    public boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    /**
     * PREPARING counts as buffering, so callers see the same loading state both before and after
     * the media player is prepared.
     */
    public boolean isBuffering() {
        return state == PlayerState.BUFFERING || state == PlayerState.PREPARING;
    }

    // everytime this method called it create a new intent
    private Intent createActionIntent(String action) {
        Context ctx = MazikaApplication.getContext();
        Intent intent = new Intent(ctx, PlayerService.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * startService hands over every command, starting the service first when it is not running.
     */
    private void excuteAction(Intent intent) {
        Context ctx = MazikaApplication.getContext();
        ctx.startService(intent);

    }

    /**
     * Gives 0 when there is no current item as well as before onPrepared has stored the duration.
     */
    public int getDuration() {
        return (getCurrentContent() != null) ? currentTrackDuration : 0;
    }

    /**
     * The service is only asked in PLAYING or PAUSED; in any other state, or when it throws
     * IllegalStateException (logged), the result is 0.
     */
    public int getCurrentPosition() {
        if ((state == PlayerState.PLAYING) || (state == PlayerState.PAUSED)) {
            try {
                return PlayerService.getCurrentPosition();
            } catch (IllegalStateException e) {
                LogManager.error("IllegalStateException while getCurrentPosition, message["
                        + Utilities.errorToString(e) + "]");
            }
        }
        return 0;
    }

    /**
     * Seeks are dropped unless PLAYING; the offset goes in the "position" extra in milliseconds.
     */
    public void seekTo(int msec) {
        if (state == PlayerState.PLAYING) {
            Intent intent = createActionIntent("seek");
            intent.putExtra("position", msec);
            excuteAction(intent);
        }
    }

    /**
     * Sends the current item's stream check to the backend unless streaming is always enabled; the
     * answer arrives later in requestObserver, which may call start() or stop().
     */
    private void checkSongStreaming(boolean isShowDialog) {
        // no check needed when streaming is always enabled

        if (!VodafoneInEgManager.getInstance().isStreamingEnabledAllTheTime()) {

            CheckStreamSongOperation opr = new CheckStreamSongOperation(getCurrentContent(),
                    REQUEST_ID_CHECK_STREAMING, isShowDialog, MazikaBaseActivity.topActivity);
            opr.addRequsetObserver(requestObserver);

            opr.execute();
        }

    }

    /**
     * Plays only when there is a current item with a streaming URL and the state is neither PAUSED
     * nor PREPARING; PAUSED resumes instead, and in any other case (for example a second call
     * while PREPARING) nothing is sent. isPaused is cleared in every case, so a pause asked for
     * during preparation is cancelled by a later start().
     */
    public void start() {
        if ((mPlayerInfo.current() != null) && (state != PlayerState.PAUSED)
                && (state != PlayerState.PREPARING)
                && (mPlayerInfo.current().getFullTrackDistinctType() != null)
                && (mPlayerInfo.current().getFullTrackDistinctType().getStreamingURL() != null)) {
            // check first if it is premium user and premium service is enabled

            if (UiEngine.getSystemConfiguration().isPremiumServiceEnabled()
                    && UserManager.getInstance().isUserAuthenticated()) {

                PremiumPackage premiumPackage = UserManager.getInstance().getUserAccount()
                        .getPremiumPackage();
                // Shows the renew dialog for an expired package once, and only when streaming is
                // not always enabled.
                if (isStreamingExpiringDialogShown == false && (premiumPackage != null
                        && premiumPackage.isExpired())
                        && (!VodafoneInEgManager.getInstance().isStreamingEnabledAllTheTime())) {
                    isStreamingExpiringDialogShown = true;
                    UserManager.showRenewBundleDialog(
                            MazikaBaseActivity.topActivity,
                            MazikaBaseActivity.topActivity
                                    .getString(R.string.bundle_exceeded_downloads_limit_alertbutton),
                            MazikaBaseActivity.topActivity
                                    .getString(R.string.bundle_package_expired_alertmsg));
                }
                // The check is asynchronous, so playback goes on below at once unless an earlier
                // check failed; passing isFailedToStream asks for a dialog only when a retry
                // follows a failure.
                checkSongStreaming(isFailedToStream);

            }
            // Returns before the state changes, so a blocked start leaves the state as it was and
            // requestObserver can start again after a good check.
            if (isFailedToStream)
                return;
            // The duration is cleared first so getDuration() does not report the previous track
            // while this one prepares.
            currentTrackDuration = 0;
            state = PlayerState.PREPARING;

            Intent intent = createActionIntent("start");

            // play the downloaded local copy when there is one, otherwise stream
            String downloadedSongLocalPath = UserManager.getInstance().getDownloadedItemLocalPath(
                    mPlayerInfo.current().getCode());

            // A downloaded local copy takes precedence over the streaming URL.
            if (downloadedSongLocalPath != null) {
                intent.putExtra("url", downloadedSongLocalPath);
            } else {
                intent.putExtra("url", mPlayerInfo.current().getFullTrackDistinctType()
                        .getStreamingURL());
            }
            intent.putExtra("name", mPlayerInfo.current().getName());
            excuteAction(intent);

            /*
             * setup here a time task that will report song id to server to log
             * as listening songs
             */
            cancelLogTimeTask();
            // A single delayed task per start; cancelLogTimeTask runs first, so skipping or
            // stopping before Consts.getPlaySongLogAfterTime() has elapsed logs nothing for that
            // item.
            timerLogger = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread and reads the current item when it fires, not
                    // when it was scheduled.
                    LogManager.info("PlayerManager: Starting new content id["
                            + getCurrentContenId() + "] name[" + getCurrentContenName() + "]");

                    Logger.instance().v(
                            "Steaming song",
                            "PlayerManager: Starting new content id[" + getCurrentContenId()
                                    + "] name[" + getCurrentContenName() + "]", false);

                    new PlaySongRadioOperation(MazikaApplication.getContext(),
                            getCurrentContenId()).execute();

                    // deduct from bundle stream limit
                    if (UiEngine.getSystemConfiguration().isPremiumServiceEnabled()) {
                        // When the premium service is on, the stream is deducted only once the
                        // logging delay has passed.
                        new StreamSongDeductOperation(getCurrentContent(), null, false,
                                MazikaApplication.getContext()).execute();
                    }

                    LogManager.logEvent("LISTENING_SONG");
                }
            };
            timerLogger.schedule(timerTask, Consts.getPlaySongLogAfterTime());

            // Observers hear buffering now; onPrepared later sends the playing event.
            fireEventContentBuffering();
        } else if (state == PlayerState.PAUSED) {
            resume();
        }
        isPaused = false;
    }

    private Timer timerLogger;

    /**
     * Timer.cancel drops the pending task, and clearing the field makes the next start() create a
     * new Timer.
     */
    void cancelLogTimeTask() {
        if (timerLogger != null) {
            timerLogger.cancel();
            timerLogger = null;
        }
    }

    /**
     * Only PLAYING sends a pause command, but isPaused is set in every state, so a pause during
     * PREPARING takes effect in onPrepared.
     */
    public void pause() {
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
            Intent intent = createActionIntent("pause");
            excuteAction(intent);
        }
        isPaused = true;
    }

    /**
     * Sends resume only when there is a current item and the media player has been prepared, that
     * is the state is neither IDLE nor PREPARING.
     */
    private void resume() {
        if (mPlayerInfo.current() != null) {
            if ((state != PlayerState.IDLE) && (state != PlayerState.PREPARING)) {
                state = PlayerState.PLAYING;
                excuteAction(createActionIntent("resume"));
            }
        }
    }

    /**
     * Clears the collection labels but keeps the queue and the current item, so the complete event
     * below still carries the last song and start() can replay it.
     */
    public void stop() {
        // cancel here last scheduled logging task
        cancelLogTimeTask();

        this.nowPlayingPlaylist = null;
        this.radioChannel = null;
        this.collectionName = null;
        excuteAction(createActionIntent("stop"));
        state = PlayerState.IDLE;
        fireEventContentComplete(null);
    }

    /**
     * Hands out the queue's own list, not a copy.
     */
    public List<Content> getNowPlayingContentList() {
        return mPlayerInfo.contentCollection.getContentList();
    }

    public ContentCollection getNowPlayingContentCollection() {
        return mPlayerInfo.contentCollection;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * The duration is stored before the state check. Playback starts only if the state is still
     * PREPARING, and a pending isPaused turns it into PAUSED at once; the playing event is sent
     * either way.
     */
    public void onPrepared(MediaPlayer mp) {
        synchronized (state) {
            currentTrackDuration = mp.getDuration();
            if (state == PlayerState.PREPARING) {
                mp.start();
                state = PlayerState.PLAYING;
                if (isPaused) {
                    mp.pause();
                    state = PlayerState.PAUSED;
                }
            }
        }
        fireEventContentPlaying();
    }

    /**
     * Example: what MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO builds "Unknown error. Please
     * make sure of your internet connection.", sets playNext, marks the song (when url is
     * non-null), sends the complete event with that text, shows a toast and moves to the next item
     * unless the user paused. Always returns true.
     */
    public boolean onError(MediaPlayer mp, int what, int extra, String url) {
        boolean playNext = false;

        // A what value of -38 is skipped entirely: no log, no state change, no event.
        if (what != -38) {
            Engine.LOGGER.info(String.format("PlayerManager error what[%d] extra[%d]", what, extra));
            state = PlayerState.IDLE;

            String errorTxt = "";
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                playNext = true;
                errorTxt += "Unknown error.";
            } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                playNext = true;
                errorTxt += "Server died.";
            } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                // Unlike the two cases above, this code alone does not move on to the next item.
                errorTxt += "Progressive playback not supported.";
            }

            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    errorTxt += " Progressive playback not supported.";
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    playNext = true;
                    errorTxt += " Please make sure of your internet connection.";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    playNext = true;
                    errorTxt += " Mal formed song data.";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    playNext = true;
                    errorTxt += " Time out, please make sure of your internet connection.";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    playNext = true;
                    errorTxt += " Unsupported song type.";
                    break;
            }

            // The song is marked as failing, which calculateNext later reads, only when a url was
            // given.
            if (url != null) {
                mPlayerInfo.onError(what, extra);
                LogManager.error("player error while streaming song " + url + " and error: "
                        + errorTxt);
            }

            // Observers get the complete event carrying the error text before the toast and before
            // any move to the next item.
            fireEventContentComplete(new Exception(errorTxt));

            if ((errorTxt != null) && (errorTxt.length() > 0)) {
                Toast.makeText(MazikaApplication.getContext(), errorTxt, Toast.LENGTH_LONG).show();
            }
            // A user pause stops the automatic move to the next item.
            if (playNext && !isPaused) {
                playNextContent();
            }
        }
        return true;
    }

    /**
     * Observers are told the item is complete first; with repeat on, hasNext can wrap to the
     * start, otherwise an exhausted queue ends in stop().
     */
    public void onCompletion() {
        state = PlayerState.IDLE;
        fireEventContentComplete(null);

        if (mPlayerInfo.hasNext()) {
            playNextContent();
        } else {
            stop();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // A seek counts as resuming playback, so observers get the playing event again.
        fireEventContentPlaying();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Engine.LOGGER.info(String.format("PlayerManager info update what[%d] extra[%d]", what,
                extra));
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                fireEventContentBuffering();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                fireEventContentPlaying();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Holds the queue twice, in original order and in a shuffled copy, and finds the current item
     * with indexOf in whichever list the shuffle flag picks, so position follows equals() and a
     * duplicate resolves to its first occurrence.
     */
    private class PlayerInfo {

        private Content currentSong;
        private ContentCollection shuffledContentCollection;
        private ContentCollection contentCollection;

        private boolean isShuffleOn;
        private boolean isRepeatOn;

        public PlayerInfo() {
            shuffledContentCollection = new ContentCollection();
            contentCollection = new ContentCollection();
        }

        /**
         * When the incoming list is the same object as the held one, only the shuffled copy is
         * rebuilt: clearing contentCollection first would empty the very list being copied.
         */
        public void setCollection(ContentCollection contentList) {

            if (contentList.getContentList() != contentCollection.getContentList()) {

                contentCollection.getContentList().clear();
                shuffledContentCollection.getContentList().clear();

                for (Content song : contentList.getContentList()) {
                    contentCollection.getContentList().add(song);
                    shuffledContentCollection.getContentList().add(song);
                }

            } else {

                shuffledContentCollection.getContentList().clear();
                for (Content song : contentList.getContentList()) {
                    shuffledContentCollection.getContentList().add(song);
                }

            }
        }

        /**
         * Adds to both lists and reshuffles the whole shuffled copy when shuffle is on.
         */
        public void addContent(Content song) {
            contentCollection.getContentList().add(song);
            shuffledContentCollection.getContentList().add(song);
            setShuffle(isShuffleOn);
        }

        /**
         * Turning shuffle off leaves the shuffled copy as it is; calculateNext and
         * calculatePrevious then read the original order.
         */
        public void setShuffle(boolean shuffle) {
            isShuffleOn = shuffle;
            if (isShuffleOn) {
                Collections.shuffle(shuffledContentCollection.getContentList());
            }
        }

        /**
         * A null argument keeps the current item and returns it.
         */
        public Content setCurrentContent(Content song) {
            if (song == null) {
                song = currentSong;
            }
            this.currentSong = song;
            return song;
        }

        public void setRepeat(boolean repeat) {
            isRepeatOn = repeat;
        }

        public Content current() {
            return currentSong;
        }

        public ContentCollection currentContentCollection() {
            return contentCollection;
        }

        /**
         * Example with three items and the current one at index 2: nextContent is 3 and
         * wrapsAround is true; with repeat off, 3 is not below 3, so the result is null; with
         * repeat on, 3 % 3 is 0 and the first item is returned. A current item missing from the
         * list gives indexOf -1 and so index 0, without wrapping.
         */
        private Content calculateNext() {
            List<Content> collection;
            if (isShuffleOn) {
                collection = shuffledContentCollection.getContentList();
            } else {
                collection = contentCollection.getContentList();
            }
            int nextContent = collection.indexOf(currentSong) + 1;
            boolean wrapsAround = nextContent >= collection.size();

            if (isRepeatOn) {
                nextContent = nextContent % collection.size();
            }

            Content next = null;

            if (nextContent < collection.size())
                next = collection.get(nextContent);

            // At the wrap point an item already marked with a streaming error ends the queue
            // instead of being tried again.
            if (wrapsAround && (next != null)
                    && (next.getStreamingError() != null)) {
                next = null;
            }

            return next;
        }

        public boolean hasNext() {
            return calculateNext() != null;
        }

        public Content next() {
            Content next = calculateNext();
            if (next != null) {
                currentSong = next;
            }
            return next;
        }

        /**
         * Example with three items: from index 0, nextContent is -1; with repeat off the result is
         * null, with repeat on (3 - 1) % 3 gives index 2, the last item. Unlike calculateNext
         * there is no streaming-error check.
         */
        private Content calculatePrevious() {
            List<Content> collection;
            if (isShuffleOn) {
                collection = shuffledContentCollection.getContentList();
            } else {
                collection = contentCollection.getContentList();
            }
            int nextContent = collection.indexOf(currentSong) - 1;

            if (isRepeatOn) {
                nextContent = (collection.size() + nextContent) % collection.size();
            }

            Content next = null;
            if ((nextContent >= 0) && (nextContent < collection.size()))
                next = collection.get(nextContent);

            return next;
        }

        public boolean hasPrevious() {
            return calculatePrevious() != null;
        }

        public Content previous() {
            Content previous = calculatePrevious();
            if (previous != null) {
                currentSong = previous;
            }
            return previous;
        }

        /**
         * Marks the current song with the error codes when they point to a connection or content
         * failure; that mark decides whether calculateNext wraps back to it.
         */
        public void onError(int what, int extra) {
            boolean isConnectionErrorOrContentError = false;
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                    || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                isConnectionErrorOrContentError = true;
            }

            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    isConnectionErrorOrContentError = true;
                    break;
            }

            if (currentSong != null && isConnectionErrorOrContentError) {
                currentSong.setStreamingError("Streaming Error what[" + what + "] extra[" + extra
                        + "]");
            }
        }

    }

    /**
     * The state goes to IDLE before start() so its PAUSED and PREPARING guards do not block the
     * new item. With no next item, a stop command is sent only when already IDLE.
     */
    public void playNextContent() {
        if (mPlayerInfo.hasNext()) {
            state = PlayerState.IDLE;
            mPlayerInfo.next();
            start();
        } else if ((state == PlayerState.IDLE) && !mPlayerInfo.hasNext()) {
            excuteAction(createActionIntent("stop"));
        }
    }

    /**
     * Does nothing at the start of a queue unless repeat wraps it.
     */
    public void playPreviousContent() {
        if (mPlayerInfo.hasPrevious()) {
            state = PlayerState.IDLE;
            mPlayerInfo.previous();
            start();
        }
    }

    public void setRadioChannel(CategoryInfo radioChannel) {
        this.radioChannel = radioChannel;
    }

    public CategoryInfo getRadioChannel() {
        return radioChannel;
    }

    /**
     * Logs the radio play, then plays from index 0 of a collection that playCollection shuffles in
     * place, so the caller's list order changes too.
     */
    public void playRadioChannel(CategoryInfo radioChannel, ContentCollection contentCollection) {
        new PlaySongRadioOperation(MazikaApplication.getContext(), radioChannel).execute();

        playCollection(0, contentCollection, radioChannel, null, radioChannel.getName());
    }

    public void playPlaylist(int position, Playlist playlist) {
        if (playlist != null) {
            playCollection(position, playlist.getContentList(), null, playlist,
                    playlist.getName());
        }
    }

    public void playCollection(int position, ContentCollection contentList, String collectionName) {
        playCollection(position, contentList, null, null, collectionName);
    }

    /**
     * position is checked against getItemList() and then used to index getContentList(), so both
     * are expected to hold the same number of items.
     */
    private void playCollection(int position, ContentCollection contentList,
            CategoryInfo radioChannel, Playlist playlist, String collectionName) {
        if ((contentList != null) && (contentList.getItemList() != null)
                && (position >= 0 && position < contentList.getItemList().size())) {
            Content newContent = contentList.getContentList().get(position);

            // Restarts unless the same code (compared ignoring case) is already PLAYING, BUFFERING
            // or PREPARING. Example: picking the song that is playing does nothing, while picking
            // it while PAUSED starts it again from the beginning through a new "start" command.
            if ((mPlayerInfo.current() == null)
                    || Utilities.isNullString(mPlayerInfo.current().getCode())
                    || Utilities.isNullString(newContent.getCode())
                    || (mPlayerInfo.current().getCode().compareToIgnoreCase(newContent.getCode()) != 0)
                    || (((state != PlayerState.BUFFERING) && (state != PlayerState.PREPARING))
                    && (state != PlayerState.PLAYING))) {
                this.nowPlayingPlaylist = playlist;
                this.radioChannel = radioChannel;
                this.collectionName = collectionName;
                // The item being replaced is reported complete before the queue changes.
                if (state != PlayerState.IDLE) {
                    if (getCurrentContent() != null) {
                        state = PlayerState.IDLE;
                        fireEventContentComplete(null);
                    }
                }

                // Radio always uses repeat and shuffle; the user's isRepeat and isShuffle stay
                // untouched for later collections.
                mPlayerInfo.setRepeat(radioChannel != null ? true : isRepeat);
                // Shuffling the source before setCollection gives both held lists the same random
                // order.
                if (radioChannel != null)
                    Collections.shuffle(contentList.getContentList());

                mPlayerInfo.setCollection(contentList);
                mPlayerInfo.setShuffle(radioChannel != null ? true : isShuffle);
                mPlayerInfo.setCurrentContent(newContent);
                start();
            }
        }
    }

    /**
     * Only relabels what is playing; the queue itself is not touched.
     */
    public void updateCurrentPlayingPlayList(Playlist playlist) {
        this.nowPlayingPlaylist = playlist;
        this.collectionName = playlist.getName();
    }

    public Playlist getNowPlayingPlaylist() {
        return nowPlayingPlaylist;
    }

    /**
     * The user's choices, applied to every collection that is not radio.
     */
    private boolean isRepeat;
    private boolean isShuffle;

    /**
     * Applies at once to the current queue as well.
     */
    public void setRepeatNowPlaylist(boolean repeat) {
        this.isRepeat = repeat;
        mPlayerInfo.setRepeat(repeat);
    }

    /**
     * Each call with true reshuffles the current queue again.
     */
    public void setShuffleNowPlaylist(boolean shuffle) {
        this.isShuffle = shuffle;
        mPlayerInfo.setShuffle(shuffle);
    }

    /**
     * Reports the user's choice, not the forced shuffle used for radio; isRepeatOn below does the
     * same.
     */
    public boolean isShuffleOn() {
        return isShuffle;
    }

    public boolean isRepeatOn() {
        return isRepeat;
    }

    public String getCurrentContenId() {
        return mPlayerInfo.current() != null ? mPlayerInfo.current().getCode() : null;
    }

    public String getCurrentContenName() {
        return mPlayerInfo.current() != null ? mPlayerInfo.current().getName() : null;
    }

    public Content getCurrentContent() {
        return mPlayerInfo.current();
    }

    public ContentCollection getCurrentContentCollection() {
        return mPlayerInfo.currentContentCollection();

    }

    /**
     * Builds fresh collapsed and expanded RemoteViews on each call and returns null when there is
     * no current item. The current item's artist and album are read directly, so both must be set.
     * Previous and next are hidden for radio, and play or pause is shown according to the state.
     */
    public Notification getForegroundNotificationBuilder(Context ctx) {
        if (getCurrentContent() == null)
            return null;

        remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.playing_service_layout);
        expandedView = new RemoteViews(ctx.getPackageName(),
                R.layout.playing_service_layout_expanded);

        boolean showPause = ((getState() == PlayerState.PLAYING)
					|| (getState() == PlayerState.BUFFERING)
					|| (getState() == PlayerState.PREPARING));

			NotificationCompat.Builder mBuilder =

        new NotificationCompat.Builder(ctx);

        // All broadcasts share request code 1, but their actions differ, so each PendingIntent
        // stays distinct; FLAG_UPDATE_CURRENT reuses an existing one.
        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 1, new Intent(
                PLAYER_PLAY_PREVIOUS_ITEM), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.pre_button, pIntent);
        expandedView.setOnClickPendingIntent(R.id.pre_button_expanded, pIntent);

        pIntent = PendingIntent.getBroadcast(ctx, 1, new Intent(PLAYER_PLAY_NEXT_ITEM),
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next_button, pIntent);
        expandedView.setOnClickPendingIntent(R.id.next_button_expanded, pIntent);

        pIntent = PendingIntent.getBroadcast(ctx, 1, new Intent(PLAYER_PLAY_CLOSE),
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.close_btn, pIntent);
        expandedView.setOnClickPendingIntent(R.id.close_btn_expanded, pIntent);

        pIntent = PendingIntent.getBroadcast(ctx, 1, new Intent(PLAYER_PLAY_PAUSE_ITEM),
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.pause_button, pIntent);
        expandedView.setOnClickPendingIntent(R.id.pause_button_expanded, pIntent);

        // Play and pause send the same broadcast; playerPlayPauseObserver picks pause or start
        // from the state.
        pIntent = PendingIntent.getBroadcast(ctx, 1, new Intent(PLAYER_PLAY_PAUSE_ITEM),
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_button, pIntent);
        expandedView.setOnClickPendingIntent(R.id.play_button_expanded, pIntent);

        remoteViews.setTextViewText(R.id.content_name, getCurrentContent().getName());
        remoteViews.setTextViewText(
                R.id.content_details,
                getCurrentContent().getArtist().getName() + " - "
						+ getCurrentContent().getAlbum().getName());

        expandedView.setTextViewText(R.id.content_name_expanded, getCurrentContent().getName());
        expandedView.setTextViewText(R.id.content_details_expanded, getCurrentContent().getArtist()
                .getName());
        expandedView.setTextViewText(R.id.content_details_2_expanded, getCurrentContent()
                .getAlbum().getName());

        remoteViews.setViewVisibility(R.id.play_button, showPause ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause_button, showPause ? View.VISIBLE : View.GONE);
        expandedView.setViewVisibility(R.id.play_button_expanded,
                showPause ? View.GONE : View.VISIBLE);
        expandedView.setViewVisibility(R.id.pause_button_expanded,
                showPause ? View.VISIBLE : View.GONE);

        remoteViews.setViewVisibility(R.id.pre_button, isPlayingRadio() ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.next_button, isPlayingRadio() ? View.GONE : View.VISIBLE);
        expandedView.setViewVisibility(R.id.pre_button_expanded,
                isPlayingRadio() ? View.GONE : View.VISIBLE);
        expandedView.setViewVisibility(R.id.next_button_expanded,
                isPlayingRadio() ? View.GONE : View.VISIBLE);

        // Tapping the notification opens PlayerActivity, clearing activities above it;
        // FLAG_CANCEL_CURRENT replaces any earlier intent.
        Intent intent = new Intent(ctx, PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = mBuilder
                .setSmallIcon(R.drawable.logo_small)
                .setLargeIcon(UiEngine.Bitmaps.APP_ICON)
                .setTicker(
                        !Utilities.isNullString(getCurrentContent().getName()) ? getCurrentContent()
                                .getName() : "Player Starts").setOngoing(true)
                .setContent(remoteViews).setContentIntent(pendingIntent).build();
        // The expanded layout is attached only from API level 16.
        if (Build.VERSION.SDK_INT >= 16) {
            notification.bigContentView = expandedView;
        }
        return notification;
    }

    /**
     * The four receiver observers are registered in the constructor and route notification buttons
     * to the matching player actions.
     */
    PreviousPlayerServiceRecevier.PlayerPlayPreviousObserver playerPlayPreviousObserver = new PreviousPlayerServiceRecevier.PlayerPlayPreviousObserver() {

        public void onPlayPreviousListener() {
            playPreviousContent();
        }
    };

    NextPlayerServiceReceiver.PlayerPlayNextObserver playerPlayNextObserver = new NextPlayerServiceReceiver.PlayerPlayNextObserver() {

        public void onPlayNextListener() {
            playNextContent();
        }
    };

    ClosePlayerServiceReceiver.PlayerCloseObserver playerCloseObserver = new ClosePlayerServiceReceiver.PlayerCloseObserver() {

        public void onPlayCloseListener() {
            stop();
        }
    };

    /**
     * Any state other than PLAYING calls start(), which resumes from PAUSED or begins the current
     * item.
     */
    PausePlayerServiceReceiver.PlayerPlayPauseObserver playerPlayPauseObserver = new PausePlayerServiceReceiver.PlayerPlayPauseObserver() {

        public void onPlayPauseListener() {
            if (getState() == PlayerState.PLAYING)
                pause();
            else
                start();
        }
    };

    /**
     * Actions of the broadcasts sent by the notification buttons.
     */
    static final String PLAYER_PLAY_PREVIOUS_ITEM = "com.dalrodor.mazika.android.controller.managers.PLAY_PREVIOUS_ITEM";
    static final String PLAYER_PLAY_NEXT_ITEM = "com.dalrodor.mazika.android.controller.managers.PLAY_NEXT_ITEM";
    static final String PLAYER_PLAY_CLOSE = "com.dalrodor.mazika.android.controller.managers.PLAY_CLOSE";
    static final String PLAYER_PLAY_PAUSE_ITEM = "com.dalrodor.mazika.android.controller.managers.PLAY_PAUSE_ITEM";

    private RemoteViews remoteViews;
    private RemoteViews expandedView;
    static final String NOW_PLAYING_PLAYLIST = "now_playing_playlist";
    static final String NOW_PLAYING_INDEX = "now_playing_index";

    /**
     * Called on uiHandler's thread, the thread that created the singleton, whichever thread raised
     * the event.
     */
    public interface PlayerObserver {
        public void onContentBuffering(Content content);

        public void onContentPlaying(Content content);

        public void onContentComplete(Content content, Throwable th);

    }

    /**
     * Removing first prevents a listener being registered twice and prunes cleared references.
     */
    public void addPlayerObserver(PlayerObserver listener) {
        WeakReference<PlayerObserver> lisWR = new WeakReference<PlayerObserver>(listener);
        removePlayerObserver(listener);
        this.playerObservers.add(lisWR);

    }

    /**
     * Walks backwards so removing an entry does not skip the one after it.
     */
    public void removePlayerObserver(PlayerObserver listener) {
        int size = playerObservers.size();
        for (int i = size - 1; i >= 0; i--) {
            WeakReference<PlayerObserver> lisWR = playerObservers.get(i);
            if ((lisWR.get() == null) || (lisWR.get() == listener)) {
                playerObservers.remove(lisWR);
            }
        }
    }

    /**
     * Posts through the handler so observers run on its thread even when the event comes from a
     * media callback; the current item is taken when posting, and a null throwable is allowed in
     * the Bundle.
     */
    private void fireEventContentComplete(Throwable th) {
        Message message = uiHandler.obtainMessage();
        message.arg1 = EVENT_COMPLETED;
        message.obj = getCurrentContent();
        Bundle data = new Bundle();
        data.putSerializable("th", th);
        message.setData(data);
        uiHandler.sendMessage(message);
    }

    private void fireEventContentPlaying() {

        Message message = uiHandler.obtainMessage();
        message.arg1 = EVENT_PLAYING;
        message.obj = getCurrentContent();
        uiHandler.sendMessage(message);

    }

    private void fireEventContentBuffering() {
        Message message = uiHandler.obtainMessage();
        message.arg1 = EVENT_BUFFERING;
        message.obj = getCurrentContent();
        uiHandler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Playing and buffering messages carry no "th" entry, so the throwable reads as null.
            fireEvent((Content) msg.obj, msg.arg1, (Throwable) msg.getData().getSerializable("th"));
        }
    };

    /**
     * Goes over listeners newest first, drops cleared references and ignores unknown event codes.
     */
    public void fireEvent(Content content, int event, Throwable th) {
        int size = playerObservers.size();
        for (int i = size - 1; i >= 0; i--) {
            WeakReference<PlayerObserver> observerWr = playerObservers.get(i);
            if (observerWr.get() == null) {
                playerObservers.remove(observerWr);
            } else {
                switch (event) {
                    case EVENT_BUFFERING:
                        observerWr.get().onContentBuffering(content);
                        break;
                    case EVENT_COMPLETED:
                        observerWr.get().onContentComplete(content, th);
                        break;
                    case EVENT_PLAYING:
                        observerWr.get().onContentPlaying(content);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Only handleRequestFinished does anything; it handles the stream check started in
     * checkSongStreaming.
     */
    RequestObserver requestObserver = new RequestObserver() {

        @Override
        public void updateStatus(Integer requestId, String statusText) {
        }

        @Override
        public void requestCanceled(Integer requestID, Throwable th) {
        }

        @Override
        public void handleRequestFinished(Object requestId, Throwable error, Object result) {
            // The id is compared by reference with the same constant passed when the check was
            // created.
            if (requestId != PlayerManager.REQUEST_ID_CHECK_STREAMING)
                return;

            Activity activity = MazikaBaseActivity.topActivity;

            // Any error that is not a CTHttpError counts as success and allows playback.
            if (error == null || !(error instanceof CTHttpError)) {
                // start to play
                isFailedToStream = false;

                // Plays only if nothing is already in progress; this is how a start() blocked by
                // an earlier failure is retried.
                if ((state != PlayerState.PLAYING) && (state != PlayerState.BUFFERING)
						&& (state != PlayerState.PREPARING)) {
					start();
				}

            } else {
                // stop() runs before the flag is set, so the state is IDLE and later start() calls
                // return until a check succeeds.
                stop();
                isFailedToStream = true;

                // show error dialog
                int errorCode = ((CTHttpError) error).getStatusCode();
                String errorMessage = ((CTHttpError) error).getErrorMsg();
                // Dialogs are picked in order: timeout, code -1 for a connection error, 601, 602
                // and 600 for the renew dialog with their message strings, then the backend
                // message if it is not empty; otherwise no dialog is shown.
                if (RequestHandler.isRequestTimedOut(errorCode)) {

                    ErrorDialog.showMessageDialog(activity.getString(R.string.attention),
                            activity.getString(R.string.timeout), activity);

                } else if (errorCode == -1) {
                    ErrorDialog.showMessageDialog(activity.getString(R.string.attention),
                            activity.getString(R.string.conn_error), activity);
                } else if (errorCode == 601) {

                    UserManager.showRenewBundleDialog(
                            activity,
                            activity.getString(R.string.bundle_exceeded_downloads_limit_alertbutton),
                            activity.getString(R.string.bundle_exceeded_downloads_limit_alertmsg));

                } else if (errorCode == 602) {
                    UserManager.showRenewBundleDialog(
                            activity,
                            activity.getString(R.string.bundle_exceeded_downloads_limit_alertbutton),
                            activity.getString(R.string.bundle_exceeded_streams_limit_alertmsg));

                } else if (errorCode == 600) {
                    UserManager.showRenewBundleDialog(
                            activity,
                            activity.getString(R.string.bundle_exceeded_downloads_limit_alertbutton),
                            activity.getString(R.string.bundle_package_expired_alertmsg));

                } else if (!Utilities.isNullString(errorMessage)) {
                    // use the error message from backend
                    ErrorDialog.showMessageDialog(null, errorMessage, activity);
                }
            }

        }
    };

}
