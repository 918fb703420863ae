/*
 * Changes the user's password on the server and installs the authentication token it returns.
 * doChangePassword sends both passwords as URL-encoded query parameters in a POST, and doMain
 * cleans the reply and stores it in both the user account and Consts.
 */
package com.dalrodor.mazika.android.controller.backend.ProfileOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Consts;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.json.JSONException;

public class ChangePasswordOperation extends MazikaBaseOperation<Void>
{
	String oldPassword;
	String newPassword;
	
	public ChangePasswordOperation(Object requestID, boolean isShowLoadingDialog, Context context, String oldPassword, String newPassword)
	{
		super(requestID, isShowLoadingDialog, context);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}
	
	@Override
	public Void doMain() throws Throwable 
	{
		
		// The reply arrives as raw text, so newlines and double quotes are removed; a body of
		// "abc" followed by a newline becomes abc.
		String newAuthenticationToken = doChangePassword().replaceAll("\n", "").replaceAll("\"", "");
		
		//Lets replace the old authentication token with the new one
		UserManager.getInstance().getUserAccount().setAuthToken(newAuthenticationToken);
		Consts.setAuthenticationToken(newAuthenticationToken);
		
        return null;
	}
	
	private String doChangePassword() throws JSONException, UnsupportedEncodingException
	{
		// String.valueOf turns a null password into the text null, which is then encoded and sent
		// like any other value.
		String requestUrl = "https://203.0.113.10/maz-web/api/auth/password/change?oldPassword=" + URLEncoder.encode(String.valueOf(oldPassword), "UTF-8")
				+ "&newPassword=" + URLEncoder.encode(String.valueOf(newPassword), "UTF-8");
		CTHttpResponse response = doRequest(requestUrl, "POST", "application/json", Consts.addControlFieldHeaders(null), null, ServerConnection.ResponseType.RESP_TYPE_STRING);
        return (String)response.response;
	}
}
