package com.dalrodor.mazika.android.controller.backend.premium;

import android.content.Context;

import com.dalrodor.mazika.android.model.robbocon.Content;

/**
 * Counts a streamed song against the user's package (CheckStreamSongOperation only checks it).
 */
public class StreamSongDeductOperation extends CheckStreamSongOperation {

    public StreamSongDeductOperation(Content content, Object requestCode,
                                     boolean alertMode, Context context) {
        super(content, requestCode, alertMode, context);
    }

    @Override
    protected String streamMethod() {
        return "POST";
    }
}
