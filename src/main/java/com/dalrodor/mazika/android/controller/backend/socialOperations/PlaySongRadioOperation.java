/*
 * Reports a playback event to the backend, either a single song play or a radio start for a
 * category. Each constructor fixes the mode and the data that mode needs: songId for songs and
 * categoryInfo for radio. doMain dispatches on that mode, and neither branch reads the response.
 */
package com.dalrodor.mazika.android.controller.backend.socialOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.robbocon.CategoryInfo;

import java.io.UnsupportedEncodingException;

import net.cysalix.android.common.controller.backend.ServerConnection;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaySongRadioOperation extends MazikaBaseOperation<Void> {

    /**
     * SONG_PLAY is also the type that FindRecentPlayItemOperation filters on when it picks songs
     * to pass to downloadContentList.
     */
    public enum PlaySongRadioEnum {
        SONG_PLAY,
        RADIO_START
    }

    PlaySongRadioEnum playSongRadioEnum;
    String songId;
    CategoryInfo categoryInfo;

    public PlaySongRadioOperation(Context context, String songId) {
        // Passes a null request id and turns load progress off, and the radio constructor does the
        // same.
        super(null, false, context);
        this.songId = songId;
        this.playSongRadioEnum = PlaySongRadioEnum.SONG_PLAY;
    }

    public PlaySongRadioOperation(Context context, CategoryInfo categoryInfo) {
        super(null, false, context);
        this.categoryInfo = categoryInfo;
        this.playSongRadioEnum = PlaySongRadioEnum.RADIO_START;
    }


    @Override
    public Void doMain() throws Throwable {

        if (playSongRadioEnum == PlaySongRadioEnum.SONG_PLAY) {
            playSong();
        } else if (playSongRadioEnum == PlaySongRadioEnum.RADIO_START) {
            playRadio();
        }
        return null;
    }

    private void playSong() {

        // The song id is appended to the query string as given, with no URL encoding, and the POST
        // carries no body.
        String url = "http://203.0.113.14/maz-web/api/activity/song?playItemId=" + songId;

        doRequest(url, "POST", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);

    }

    public void playRadio() throws JSONException, UnsupportedEncodingException {

        String url = "http://203.0.113.14/maz-web/api/activity/radio";
        // For radio, the category goes in a UTF-8 JSON body instead of the query string.
        JSONObject jsonParams = JSONConverter.formPlayRadioJson(categoryInfo);

        StringEntity sE = new StringEntity(jsonParams.toString(), Charsets.UTF_8.name());
        sE.setContentType("application/json");

        doRequest(url, "POST", "application/json", Consts.addControlFieldHeaders(null), sE, ServerConnection.ResponseType.RESP_TYPE_STRING);
    }
}
