/*
 * Asks the backend for a page of recent play items and returns the parsed PaginationResult. The
 * constructor builds a Pagination request from the chosen PaginationType. For UP and DOWN it uses
 * the item ids and sync date of the previous result, so those types need a result that already
 * holds items. doMain sends the request through doPagination. It then gathers the SONG_PLAY
 * entries from both the item list and the inserted-item list and passes them to
 * downloadContentList before returning the result.
 */
package com.dalrodor.mazika.android.controller.backend.socialOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.DirectionTypeEnum;
import com.dalrodor.mazika.android.model.Pagination;
import com.dalrodor.mazika.android.model.PaginationResult;
import com.dalrodor.mazika.android.model.SocialInfo;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FindRecentPlayItemOperation extends MazikaBaseOperation<PaginationResult> {

    /**
     * LIMIT asks for a plain first page, while UP and DOWN page relative to the previous result
     * passed to the constructor.
     */
    public enum PaginationType {
        UP,
        DOWN,
        LIMIT
    }

    PaginationType paginationType;
    Pagination pagination;
    PaginationResult paginationResult;

    public FindRecentPlayItemOperation(Object requestID, boolean showLoadProgress, Context context, PaginationResult paginationResult, PaginationType paginationType) {
        super(requestID, showLoadProgress, context);
        this.paginationResult = paginationResult;
        this.paginationType = paginationType;
        // Any other value, including null, leaves pagination null, and that null is what
        // doPagination later passes to JSONConverter.
        if (paginationType == PaginationType.LIMIT) {
            pagination = formPaginationObjectForLimit();

        } else if (paginationType == PaginationType.UP) {
            pagination = formPaginationObjectForUp(paginationResult);

        } else if (paginationType == PaginationType.DOWN) {
            pagination = formPaginationObjectForDown(paginationResult);
        }
    }

    @Override
    public PaginationResult doMain() throws Throwable {

        // This local result is the fresh server response. It shadows the paginationResult field,
        // which doMain never reads.
        PaginationResult paginationResult = doPagination();

        List<SocialInfo> songsList = new ArrayList<SocialInfo>();
        for (int i = 0; i < paginationResult.getItems().size(); i++) {
            SocialInfo socialInfo = paginationResult.getItems().get(i);
            if (PlaySongRadioOperation.PlaySongRadioEnum.SONG_PLAY.equals(socialInfo.getType())) {
                songsList.add(socialInfo);
            }
        }
        // The inserted-item list may be null or empty. Either way this loop is skipped and only
        // the main items are collected.
        if (paginationResult.getInsertedItems() != null && paginationResult.getInsertedItems().size() > 0) {
            for (int i = 0; i < paginationResult.getInsertedItems().size(); i++) {
                SocialInfo socialInfo = paginationResult.getInsertedItems().get(i);
                if (PlaySongRadioOperation.PlaySongRadioEnum.SONG_PLAY.equals(socialInfo.getType())) {
                    songsList.add(socialInfo);
                }
            }
        }
        
        downloadContentList(songsList);


        return paginationResult;
    }


    /**
     * Serializes pagination together with its type to JSON and POSTs it as a UTF-8 body with JSON
     * headers and the control-field headers. The string response is then parsed as one JSON
     * object.
     */
    private PaginationResult doPagination() throws JSONException, UnsupportedEncodingException, ParseException {

        String url = "http://203.0.113.14/maz-web/api/playitem/find/recent";
        JSONObject params = JSONConverter.formPaginationObject(pagination, paginationType);

        StringEntity sE = new StringEntity(params.toString(), Charsets.UTF_8.name());
        sE.setContentType("application/json");

        CTHttpResponse resp = doRequest(url, "POST", "application/json", Consts.addControlFieldHeaders(null), sE, ServerConnection.ResponseType.RESP_TYPE_STRING);

        JSONObject jsonResponse = new JSONObject((String) resp.response);

        return JSONConverter.parsePaginationResult(jsonResponse);
    }

    private Pagination formPaginationObjectForLimit() {

        Pagination directionType = new Pagination();
        directionType.setLimit(20);

        return directionType;

    }

    /**
     * For example, 20 items with ids "50" down to "31" give checkpoint 31 from the last entry,
     * boundary 50 from the first entry and limit 20. An empty item list throws
     * IndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
     */
    private Pagination formPaginationObjectForDown(PaginationResult paginationResult) {

        Pagination directionType = new Pagination();
        directionType.setLimit(20);
        directionType.setDirectionType(DirectionTypeEnum.DOWN);
        directionType.setCheckPointId(Long.parseLong(paginationResult.getItems().get((paginationResult.getItems().size() - 1)).getId()));
        directionType.setBoundaryPointId(Long.parseLong(paginationResult.getItems().get(0).getId()));
        directionType.setLastSyncDate(paginationResult.getSyncDate());

        return directionType;
    }

    /**
     * Mirrors the DOWN case: the same ids "50" to "31" give checkpoint 50 from the first entry and
     * boundary 31 from the last. No limit is set here, so the request carries whatever limit a new
     * Pagination holds.
     */
    private Pagination formPaginationObjectForUp(PaginationResult paginationResult) {

        Pagination directionType = new Pagination();
        directionType.setDirectionType(DirectionTypeEnum.UP);
        directionType.setCheckPointId(Long.parseLong(paginationResult.getItems().get(0).getId()));
        directionType.setBoundaryPointId(Long.parseLong(paginationResult.getItems().get((paginationResult.getItems().size() - 1)).getId()));
        directionType.setLastSyncDate(paginationResult.getSyncDate());

        return directionType;

    }


}
