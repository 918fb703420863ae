/*
 * Offers the subscribe and pay-as-you-go options. Creation reads two boolean extras, starts a
 * background load of premium bundles, and picks its texts from the tariff of the manager's last
 * saved bundle. If the pay-as-you-go bundle is already cached, the pay button opens a payment
 * dialog fragment at once. Otherwise it reloads the bundles with a waiting flag, and
 * handleRequestFinished opens the dialog when the list arrives. Static fields record which
 * instance is focused. When subscribing is required, the back key sends the task to the back and
 * exits instead of closing the screen.
 */
package com.dalrodor.mazika.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.premium.PremiumBundlesListOperation;
import com.dalrodor.mazika.android.controller.managers.VodafoneInEgManager;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.vodafone.VodaTerrifType;
import com.dalrodor.mazika.android.model.vodafone.VodafoneBundle;
import com.dalrodor.mazika.android.view.fragments.PaymentDialogFragment;

import java.util.ArrayList;

import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public class PaymentActivity extends MazikaBaseActivity implements View.OnClickListener, RequestObserver {

    TextView textViewJoinNow, textViewSubscribeTitle, textViewSubScribeMessage, textViewPayTitle, textViewPayMessage, textViewEnjoyStream;
    Button buttonSubscribe, buttonPay;
    LinearLayout layouPAYG;
    /**
     * These are the intent extra keys read in doOnCreate. A missing key reads as false through
     * Bundle.getBoolean.
     */
    public static final String BUNDLE_KEY_SHOULD_SUBSCTIBE = "bundleKeyShouldSubscripe", BUNDLE_KEY_ANIM_CLOSE = "AnimateAfterClose";
    /**
     * isWaitingBundlesToLoad is set by loadPAYGBundle. It is cleared only in
     * handleRequestFinished, just before that method opens the payment dialog.
     */
    boolean isShouldSubscribe = false, isApplyAnimAfterClose = false, isWaitingBundlesToLoad = false;
    /**
     * handleRequestFinished compares this id with ==, which checks object identity on an Integer.
     * A result therefore matches only if the operation hands back this same object.
     */
    private static final Integer REQUEST_ID_BUNDLES_LIST = 200;
    private static final Object REQUEST_ID_ASSIGN_BUNDLE_VF = 201;
    /**
     * These static flags are shared by every instance. Create and resume set this instance as
     * focused, and pause clears only the flag, leaving the instance reference in place.
     */
    public static boolean isActivityFocused = false;
    private static PaymentActivity focusedInstance;

    public PaymentActivity() {
        super(R.layout.payment_options_layout, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityFocused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        focusedInstance = this;
        isActivityFocused = true;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        Logger.instance().v("DEBUGGING", "ONCREATE() - PaymentActivity: ", false);
        focusedInstance = this;
        isActivityFocused = true;

        // With no extras at all, both flags keep their default of false, so the screen behaves as
        // optional and closes without an animation.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isShouldSubscribe = bundle.getBoolean(BUNDLE_KEY_SHOULD_SUBSCTIBE);
            isApplyAnimAfterClose = bundle.getBoolean(BUNDLE_KEY_ANIM_CLOSE);
        }

        // This load does not wait for the result. Its result only caches the pay-as-you-go bundle,
        // so that a later tap on pay can open the dialog without another request.
        loadPAYGBundle(false);

        initViews();
        applyFonts();
    }

    private void initViews() {

        textViewJoinNow = (TextView) findViewById(R.id.textViewJoinNow);
        textViewSubscribeTitle = (TextView) findViewById(R.id.textViewSubscribeTitle);
        textViewSubScribeMessage = (TextView) findViewById(R.id.textViewSubScribeMessage);
        textViewPayTitle = (TextView) findViewById(R.id.textViewPayTitle);
        textViewPayMessage = (TextView) findViewById(R.id.textViewPayMessage);
        textViewEnjoyStream = (TextView) findViewById(R.id.textViewEnjoyStream);
        buttonSubscribe = (Button) findViewById(R.id.buttonSubscribe);
        buttonPay = (Button) findViewById(R.id.buttonPay);
        layouPAYG = (LinearLayout) findViewById(R.id.layouPAYG);
        final VodafoneBundle bundle = VodafoneInEgManager.getInstance().getLastSavedBundle();
        // A saved bundle with the pay-as-you-go tariff shows the PAYG section and keeps the
        // layout's texts. No saved bundle, or any other tariff, swaps in the not-PAYG texts and
        // hides that section.
        if (bundle != null && bundle.getVodaTerrifType() != null &&
                bundle.getVodaTerrifType() == VodaTerrifType.TERRIF_PAY_AS_GO) {
            layouPAYG.setVisibility(View.VISIBLE);
        } else {
            textViewSubscribeTitle.setText(getString(R.string.bundle_notpayg_title));
            textViewSubScribeMessage.setText(getString(R.string.bundle_notpayg_desc));
            buttonSubscribe.setText(getString(R.string.bundle_notpayg_btn));

            layouPAYG.setVisibility(View.GONE);
        }

        // When subscribing is required, the "enjoy streaming" link that would close the screen is
        // hidden, so the user cannot skip past it.
        if (isShouldSubscribe) {
            textViewEnjoyStream.setVisibility(View.GONE);
        } else {
            textViewEnjoyStream.setVisibility(View.VISIBLE);
        }

        buttonSubscribe.setOnClickListener(this);
        buttonPay.setOnClickListener(this);
        textViewEnjoyStream.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void applyFonts() {
        textViewJoinNow.setTypeface(UiEngine.Fonts.MAVEN_PRO_REGULAR);
        textViewSubscribeTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_BLACK);
        textViewSubScribeMessage.setTypeface(UiEngine.Fonts.SourceSansProRegular);
        textViewPayTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_BLACK);
        textViewPayMessage.setTypeface(UiEngine.Fonts.SourceSansProRegular);
        buttonSubscribe.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
        buttonPay.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
        textViewEnjoyStream.setTypeface(UiEngine.Fonts.MAVEN_PRO_BOLD);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSubscribe:
                // open Vodaofne In for subscription
                VodafoneInEgManager.openVodafoneInApp(this);

                break;

            case R.id.buttonPay:
                // With no cached bundle, the load is started with the waiting flag set, so the
                // dialog opens only once the result arrives in handleRequestFinished.
                if (VodafoneInEgManager.getInstance().getPaygBundle() != null) {
                    openPaymentDialogFragment();
                } else {
                    loadPAYGBundle(true);
                }
                break;

            case R.id.textViewEnjoyStream:
                // This goes through the overridden finish(), which may apply the slide-down
                // animation.
                finish();
                break;
        }
    }

    private void loadPAYGBundle(boolean isWaitingBundlesToLoad) {
        // The parameter shadows the field. It is copied into the field so the callback knows
        // whether to open the dialog, and the same flag is passed on to the operation.
        this.isWaitingBundlesToLoad = isWaitingBundlesToLoad;
        PremiumBundlesListOperation operation=new PremiumBundlesListOperation(REQUEST_ID_BUNDLES_LIST, isWaitingBundlesToLoad, this);
        operation.addRequsetObserver(this);
        operation.execute();
    }

    private void openPaymentDialogFragment() {
        Fragment frag = new PaymentDialogFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The dialog fragment replaces whatever is in the holder and is added to the back stack.
        // When subscribing is required, onKeyDown takes the back key before it can pop the
        // fragment.
        ft.replace(R.id.layoutFragmentHolder, frag);
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Cancellation and status updates are ignored. Only a finished result changes state here.
     */
    @Override
    public void requestCanceled(Integer requestId, Throwable error) {

    }

    @Override
    public void updateStatus(Integer requestId, String statusMsg) {

    }

    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
        // The base class sees every result first, including errors, before the bundle-specific
        // handling below.
        super.handleRequestFinished(requestId, error, resulObject);

        // Only an error-free, non-null bundle list updates the cached bundle, and the result must
        // be an ArrayList of PremiumBundle. An error is only logged. A null result without an
        // error does nothing.
        if (error == null && resulObject != null && requestId == REQUEST_ID_BUNDLES_LIST) {
            VodafoneInEgManager.getInstance().setPAYGBundleFromList((ArrayList<PremiumBundle>) resulObject);
            // This is true only when pay was tapped before the bundle was cached, so the
            // background load started on create never opens the dialog by itself.
            if (isWaitingBundlesToLoad) {
                isWaitingBundlesToLoad = false;
                openPaymentDialogFragment();
            }
        } else if (error != null) {
            // On failure the full stack trace is only logged. The waiting flag stays set and no
            // dialog opens.
            String errorStackTrace = Log.getStackTraceString(error);
            Logger.instance().v("REQUEST_ID_ASSIGN_BUNDLE_VF", "" + errorStackTrace, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.instance().v("DEBUGGING", "PaymentActivity- onBack(): " + (keyCode == KeyEvent.KEYCODE_BACK) + " , isShouldSubscribe? " + isShouldSubscribe, false);
        // When subscribing is required, the back key moves the task to the back and calls
        // Utilities.exit(). It then returns true, so super does not also finish the activity.
        // Other keys, or an optional screen, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShouldSubscribe) {
            moveTaskToBack(true);
            Utilities.exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isApplyAnimAfterClose) {
            // This is called right after super.finish(), so the stable enter and slide-down exit
            // animations apply to this closing transition.
            overridePendingTransition(R.anim.stable, R.anim.activity_slide_down);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static state is cleared only if this instance is still the one recorded. A newer
        // instance that has already taken focus is left untouched.
        if (focusedInstance == this) {
            focusedInstance = null;
            isActivityFocused = false;
        }
    }
}
