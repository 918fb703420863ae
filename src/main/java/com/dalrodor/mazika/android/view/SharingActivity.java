package com.dalrodor.mazika.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.os.Bundle;

import com.dalrodor.mazika.android.model.robbocon.AlbumInfo;
import com.dalrodor.mazika.android.model.robbocon.ArtistInfo;
import com.dalrodor.mazika.android.model.robbocon.Content;

import java.io.Serializable;

/**
 * Shares the song (Content), artist (ArtistInfo) or album (AlbumInfo) passed under
 * shareObjectString. The text names it and carries its web link, which the app itself opens
 * again through SplashActivity (artist and album pages; a song links to its album). The user
 * picks Twitter, which goes through TwitterLoginActivity, or any app that shares text. The
 * screen has no view of its own and closes once the chooser is shown.
 */
public class SharingActivity extends Activity {

    public static final String shareObjectString = "shareObject";

    /**
     * SplashActivity maps links under this prefix plus "ar/" or "en/" to mazika:// paths.
     */
    private static final String SHARE_LINK_PREFIX = "http://media-site.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable shareObject = getIntent().getSerializableExtra(shareObjectString);
        String lang = UiEngine.isCurrentLanguageRTL(this) ? "ar" : "en";
        String name = null;
        String message = null;
        if (shareObject instanceof Content) {
            Content content = (Content) shareObject;
            name = content.getName();
            message = name + " - " + content.getArtist().getName() + " "
                    + SHARE_LINK_PREFIX + lang + "/album/" + content.getAlbum().getId();
        } else if (shareObject instanceof ArtistInfo) {
            ArtistInfo artist = (ArtistInfo) shareObject;
            name = artist.getName();
            message = name + " " + SHARE_LINK_PREFIX + lang + "/artist/" + artist.getId();
        } else if (shareObject instanceof AlbumInfo) {
            AlbumInfo album = (AlbumInfo) shareObject;
            name = album.getName();
            message = name + " " + SHARE_LINK_PREFIX + lang + "/album/" + album.getId();
        }

        if (message != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, name);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);

            Intent twitterIntent = new Intent(this, TwitterLoginActivity.class);
            twitterIntent.putExtra("twitter_message", message);

            Intent chooser = Intent.createChooser(sendIntent, name);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new LabeledIntent(twitterIntent, getPackageName(), "Twitter", 0)});
            startActivity(chooser);
        }
        finish();
    }
}
