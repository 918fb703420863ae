/*
 * Sets a new password and saves the token the server returns on the user account. doSetPassword
 * places the URL-encoded password in the query and the user access token in a JSON body built by
 * JSONConverter, then POSTs both; doMain stores the raw reply string.
 */
package com.dalrodor.mazika.android.controller.backend.ProfileOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.backend.robocon.JSONConverter;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.apache.commons.io.Charsets;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordOperation extends MazikaBaseOperation<Void>
{
	String userAccessToken;
	String password;
	
	public SetPasswordOperation(Object requestID, boolean isShowLoadingDialog, Context context, String userAccessToken, String password)
	{
		super(requestID, isShowLoadingDialog, context);
		this.userAccessToken = userAccessToken;
		this.password = password;
	}
	
	@Override
	public Void doMain() throws Throwable 
	{
		// Unlike ChangePasswordOperation, the reply is used as-is, with no quote or newline
		// stripping, and Consts is not updated.
		String newAuthenticationToken = doSetPassword();
		//Lets save the new token
		UserManager.getInstance().getUserAccount().setAuthToken(newAuthenticationToken);
		
        return null;
	}
	
	private String doSetPassword() throws JSONException, UnsupportedEncodingException
	{
		// A null password becomes the text null through String.valueOf before it is encoded.
		String requestUrl = "https://203.0.113.10/maz-web/api/auth/password/set?newPassword=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
		JSONObject requestJsonObject = JSONConverter.formUserSetPassword(userAccessToken);
		
		// The body is encoded as UTF-8 and tagged as JSON, matching the content type passed to
		// doRequest.
		StringEntity entity = new StringEntity(requestJsonObject.toString(), Charsets.UTF_8.name());
        entity.setContentType("application/json");
		CTHttpResponse response = doRequest(requestUrl, "POST", "application/json", Consts.addControlFieldHeaders(null), entity, ServerConnection.ResponseType.RESP_TYPE_STRING);
        return (String)response.response;
	}
}
