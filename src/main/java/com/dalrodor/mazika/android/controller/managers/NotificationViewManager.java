/*
 * Routes a URL string to a screen. isExistingUrl and handleNotificationClick share getLocalPath
 * and getTargetActivity, so a URL that isExistingUrl accepts is one that handleNotificationClick
 * opens. After the local prefix, the path is split on "/": the first segment picks the activity,
 * and for artist and album a non-empty second segment is required and passed as the id extra. The
 * same singleton also marks every notification in UserManager's list as read.
 */
package com.dalrodor.mazika.android.controller.managers;

import android.content.Intent;

import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.backend.ServerKeys;
import com.dalrodor.mazika.android.model.Notification;
import com.dalrodor.mazika.android.view.AlbumActivity;
import com.dalrodor.mazika.android.view.ArtistActivity;
import com.dalrodor.mazika.android.view.ArtistListActivity;
import com.dalrodor.mazika.android.view.MazikaApplication;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.RadioChannelsActivity;
import com.dalrodor.mazika.android.view.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import net.cysalix.android.common.helper.Utilities;

/**
 * Opens what a notification, an ad, a banner or a shared link points at:
 * http(s) URLs in WebViewActivity, and mazika://artist/&lt;id&gt;, mazika://album/&lt;id&gt;,
 * mazika://radio and mazika://artists in the app's screens.
 */
public class NotificationViewManager {
    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static NotificationViewManager _instance = new NotificationViewManager();

    public static NotificationViewManager getInstance() {
        return _instance;
    }

    private NotificationViewManager() {

    }

    public boolean isExistingUrl(String url) {
        // Any URL with the http prefix counts as existing without further checks. A local URL
        // counts only when its path maps to an activity. url must not be null.
        return url.startsWith(ServerKeys.URL_HTTP_PREFIX)
                || (url.startsWith(ServerKeys.URL_LOCAL_PREFIX) && getTargetActivity(getLocalPath(url)) != null);
    }

    public void handleNotificationClick(MazikaBaseActivity activity, String url) {
        // Stays null for unknown schemes and unmapped local paths, and then nothing is started.
        Intent intent = null;
        if (url.startsWith(ServerKeys.URL_HTTP_PREFIX)) {
            intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra(WebViewActivity.WEB_VIEW_URL, url);
        } else if (url.startsWith(ServerKeys.URL_LOCAL_PREFIX)) {
            String[] path = getLocalPath(url);
            Class<?> targetActivity = getTargetActivity(path);
            if (targetActivity == ArtistActivity.class) {
                intent = new Intent(activity, ArtistActivity.class);
                // getTargetActivity returns ArtistActivity only when the path has a non-empty
                // second segment, so path[1] exists here.
                intent.putExtra(ArtistActivity.EXTRA_ARTIST_ID, path[1]);
            } else if (targetActivity == AlbumActivity.class) {
                intent = new Intent(activity, AlbumActivity.class);
                intent.putExtra(AlbumActivity.EXTRA_ALBUM_ID, path[1]);
            } else if (targetActivity != null) {
                intent = new Intent(activity, targetActivity);
            }
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    private String[] getLocalPath(String url) {
        // After the prefix, "album/42" splits into ["album", "42"]. "album/" gives only ["album"],
        // because split drops trailing empty strings, so that path has no id.
        return url.substring(ServerKeys.URL_LOCAL_PREFIX.length()).split("/");
    }

    private Class<?> getTargetActivity(String[] path) {
        String target = path[0];
        // Matching is exact and case-sensitive, so "Artist/5" maps to nothing, and "artist"
        // without an id maps to nothing either.
        boolean hasId = path.length > 1 && !Utilities.isNullString(path[1]);
        if (target.equals("artist") && hasId) {
            return ArtistActivity.class;
        } else if (target.equals("album") && hasId) {
            return AlbumActivity.class;
        } else if (target.equals("radio")) {
            return RadioChannelsActivity.class;
        } else if (target.equals("artists")) {
            return ArtistListActivity.class;
        }
        return null;
    }

    public void markAllNotificationsAsRead() {
        // Changes the notification objects in place, saves the list and resets the unread counter
        // to 0. The cast requires UserManager's list to be an ArrayList.
        List<Notification> notifications = UserManager.getInstance().getNotificationList();
        for (Notification notification : notifications) {
            notification.setStatus(Notification.NotificationStatus.READ);
        }
        CachingManager.getInstance().saveNotifications((ArrayList<Notification>) notifications);
        UserManager.getInstance().setNumberOfUnreadNotifications(0);
    }

    /**
     * A push asked for fresh catalogue data: drops the cached collections, contents and home
     * categories, as a language switch does, and recreates the folders.
     */
    public void clearCacheFromNotification() {
        // All three folders are deleted before initialeDataFolders recreates them, so later cache
        // writes find their directories.
        Engine.deleteFileRecursive(Engine.DataFolder.COLLECTION_CACH);
        Engine.deleteFileRecursive(Engine.DataFolder.CONTENT_CACH);
        Engine.deleteFileRecursive(Engine.DataFolder.APP_DATA);
        Engine.initialeDataFolders(MazikaApplication.getContext());
        // app_config.dat lives in APP_DATA too, and keeps the chosen language
        CachingManager.getInstance().saveAppConfigration(Engine.getAppConfiguration());
    }
}
