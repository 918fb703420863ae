/*
 * Fetches the friends list with a GET that carries the control-field headers and no body, and
 * returns it as Friend objects. doMain simply delegates to doGeTFriends.
 */
package com.dalrodor.mazika.android.controller.backend.socialOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.Friend;

import java.util.List;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class GetFriendsOperation extends MazikaBaseOperation<List<Friend>> {

    public GetFriendsOperation(Object requestID, boolean showLoadProgress, Context context) {
        super(requestID, showLoadProgress, context);
    }

    @Override
    public List<Friend> doMain() throws Throwable {
        List<Friend> friendsList = doGeTFriends();
        return friendsList;
    }


    private List<Friend> doGeTFriends() throws JSONException {

        String url = "http://203.0.113.14/maz-web/api/user/friends";

        CTHttpResponse resp = doRequest(url, "GET", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);

        // The response body must be a JSON array. A JSON object or any other text makes this
        // constructor throw JSONException, which doMain passes on to its caller.
        JSONArray jsonResponse = new JSONArray((String) resp.response);

        return JSONConverter.parseRetrievedFriendsList(jsonResponse);

    }

}
