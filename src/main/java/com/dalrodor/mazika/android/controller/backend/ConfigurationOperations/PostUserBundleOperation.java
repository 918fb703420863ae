/*
 * Defines an operation built from the base constructor arguments whose doMain sends no request and
 * always returns null.
 */
package com.dalrodor.mazika.android.controller.backend.ConfigurationOperations;

import android.content.Context;

import com.dalrodor.mazika.android.controller.backend.MazikaBaseOperation;

public class PostUserBundleOperation extends MazikaBaseOperation<Void> {

    public PostUserBundleOperation(Object requestID, boolean isShowLoadingDialog, Context context) {
        super(requestID, isShowLoadingDialog, context);
    }

    @Override
    public Void doMain() throws Throwable {
        return null;
    }
}
