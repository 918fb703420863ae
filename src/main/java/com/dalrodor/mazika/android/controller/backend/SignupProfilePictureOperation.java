/*
 * Uploads one picture file as a JPEG PUT body. doMain calls changeProfilePicture, which fills a
 * fresh header map through Consts.addControlFieldHeaders, wraps the file in a FileEntity and
 * passes both to the inherited doRequest, asking for an input-stream response. doMain drops that
 * response and returns null. encodeTobase64 is a separate static helper that turns a Bitmap into
 * Base64 JPEG text and is not on the upload path.
 */
package com.dalrodor.mazika.android.controller.backend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dalrodor.mazika.android.model.Consts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import net.cysalix.android.common.controller.CTOperationResponse;
import net.cysalix.android.common.controller.backend.CTHttpResponse;
import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.controller.backend.ServerConnection;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.json.JSONException;

public class SignupProfilePictureOperation extends MazikaBaseOperation<Void> {

    File userPictureFile;
    HashMap<String, String> additionalHeaders;

    /**
     * Passes 0 as the request ID and registers no observer.
     */
    public SignupProfilePictureOperation(File userPictureFile, Context context) {
        super(0, false, context);
        this.userPictureFile = userPictureFile;
    }


    /**
     * Registers the observer and stores the file inside the constructor, so both are set before
     * doMain can run.
     */
    public SignupProfilePictureOperation(Object requestID, File userPictureFile, Context context, RequestObserver obserevr) {
        super(requestID, false, context);
        addRequsetObserver(obserevr);
        this.userPictureFile = userPictureFile;
    }

    @Override
    public Void doMain() throws Exception {
        changeProfilePicture();
        return null;
    }

    private CTHttpResponse changeProfilePicture() throws UnsupportedEncodingException, JSONException {
        String requestUrl = "https://203.0.113.14/maz-web/api/user/photo";
        // A new map is made on every call and stored in the field, replacing any headers from an
        // earlier run.
        additionalHeaders = new HashMap<String, String>();
        Consts.addControlFieldHeaders(additionalHeaders);
        FileEntity pictureEntity = new FileEntity(userPictureFile, "image/jpeg");
        // Same MIME type as the entity, passed again because doRequest takes it as its own
        // argument.
        String contentType = "image/jpeg";

        CTHttpResponse response = doRequest(requestUrl,
                HttpPut.METHOD_NAME,
                contentType,
                additionalHeaders,
                pictureEntity,
                ServerConnection.ResponseType.RESP_TYPE_INPUST_STREAM);
        return response;
    }

    @Override
    protected void doOnPostExecute(CTOperationResponse result) {
        if (result.error == null) {
        } else {

        }
    }

    /**
     * Compresses at quality 100, the top of the 0 to 100 JPEG scale, and encodes with
     * Base64.DEFAULT, which wraps lines with newline characters. Every 3 bytes become 4
     * characters, so 300 bytes of JPEG give 400 characters before those line breaks. A null image
     * fails with a NullPointerException at compress.
     */
    public static String encodeTobase64(Bitmap image) {
        Bitmap immagex=image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
        return imageEncoded;
    }
}
