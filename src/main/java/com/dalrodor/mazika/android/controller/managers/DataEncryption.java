package com.dalrodor.mazika.android.controller.managers;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the token the operator billing page (DirectBillingGoldenActivity) receives:
 * AES/CBC/PKCS5Padding over the UTF-8 text, Base64 without line wraps. The key and IV are
 * placeholders, like the page credentials in the token itself, and must be the operator's.
 */
public class DataEncryption {

	private static final String KEY = "YOUR_SECRET_KEY_";
	private static final String IV = "YOUR_INIT_VECTOR";

	public String encrypt(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
