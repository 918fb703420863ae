/*
 * Sends the user's profile to the server with PUT and saves the user object the server returns.
 * The constructor keeps the User and reads its auth token at that moment; doUpdateProfile builds
 * and logs the JSON request and parses the reply, and doMain copies local credentials onto the
 * parsed user before saving it through UserManager.
 */
package com.dalrodor.mazika.android.controller.backend.ProfileOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.User;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;
import net.cysalix.android.common.helper.Logger;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileOperation extends MazikaBaseOperation<Void>
{
	User user;
	String authenticationToken;
	public UpdateProfileOperation(Object requestID, boolean isShowLoadingDialog, Context context, User user) 
	{
		super(requestID, isShowLoadingDialog, context);
		this.user = user;
		// The token is captured here, so a token changed on the User after construction is not the
		// one copied onto the result.
		authenticationToken = user.getAuthToken();
	}

	@Override
	public Void doMain() throws Throwable 
	{
		// The reply is parsed into a new User, so the token, login type, password and Facebook
		// access token of the local user are set on it before saving, replacing whatever parsing
		// left in those fields.
		User updatedUser = doUpdateProfile();
		updatedUser.setAuthToken(authenticationToken);
		// Carry the local credentials over to the updated user
		updatedUser.setAuthToken(authenticationToken);
		updatedUser.setLoginType(user.getLoginType());
		updatedUser.setPassword(user.getPassword());
		updatedUser.setFbAccessToken(user.getFbAccessToken());
		UserManager.getInstance().saveUserAccount(updatedUser);
        return null;
	}
	
	private User doUpdateProfile() throws JSONException, ParseException, UnsupportedEncodingException
	{
		String requestUrl = "http://203.0.113.10/maz-web/api/user/profile";
		JSONObject requestJsonObject = JSONConverter.formUserUpdateProfileJson(user);
		
		Logger.instance().v("UpdateProfile", "Request, Json: " + requestJsonObject, false);
		
		StringEntity entity = new StringEntity(requestJsonObject.toString(), Charsets.UTF_8.name());
        entity.setContentType("application/json");
        CTHttpResponse response = doRequest(requestUrl, "PUT", "application/json", Consts.addControlFieldHeaders(null), entity, ServerConnection.ResponseType.RESP_TYPE_STRING);
        JSONObject responseJsonObject = new JSONObject((String)response.response);
        return JSONConverter.parseNewUser(responseJsonObject);
	}
}
