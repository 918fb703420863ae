/*
 * Shows the premium bundles offered by the backend and lets the user take, buy, renew or
 * deactivate one, or switch the SMS subscription for it. doOnCreate reads the intent flags, adds
 * the agreement footer, sets up in-app billing and starts the async list request. Every backend
 * operation reports to handleRequestFinished, which uses the request id to decide what to do with
 * the result; after the list, deactivate and SMS replies it rebuilds the adapter from
 * PremiumBundlesManager and the current user account. Tapping a price label opens a confirm
 * dialog, and assignBundleToUser then picks a flow by payment type. In forced-subscription mode
 * the menu is locked, free bundles are hidden, and Back exits the app.
 */
package com.dalrodor.mazika.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.ProfileOperations.UpdateProfileOperation;
import com.dalrodor.mazika.android.controller.backend.premium.AssignBundleOperation;
import com.dalrodor.mazika.android.controller.backend.premium.ConfirmPurchaseOperation;
import com.dalrodor.mazika.android.controller.backend.premium.DeActivateBundleOperation;
import com.dalrodor.mazika.android.controller.backend.premium.PremiumBundlesListOperation;
import com.dalrodor.mazika.android.controller.managers.InAppPaymentManager;
import com.dalrodor.mazika.android.controller.managers.LangPropertyManager;
import com.dalrodor.mazika.android.controller.managers.PremiumBundlesManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.cysalix.android.common.controller.backend.CTHttpError;
import net.cysalix.android.common.helper.ErrorDialog;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

public class PremiumBundlesActivity extends MazikaBaseActivity {

    /**
     * Extra key read in doOnCreate; when true, finish() plays the slide-down exit animation.
     */
    public static final String BUNDLE_KEY_ANIM_CLOSE = "AnimateAfterClose";
    /**
     * Extra key for forced-subscription mode, which changes the header icons, the bundle filter
     * and the Back key handling.
     */
    public static final String BUNDLE_KEY_SHOULD_SUBSCTIBE = "bundleKeyShouldSubscripe";
    /**
     * Key under which the chosen bundle is passed to the direct billing activities.
     */
    public static final String BUNDLE_KEY_BUNDLE = "bundleKeyBundle";

    /**
     * Static, so it is shared by every instance: set true in doOnCreate and onResume, and false in
     * onPause and onDestroy.
     */
    public static boolean isActivityFocused = false;

    /**
     * Ids passed to each backend operation and matched in handleRequestFinished against these same
     * constants to route the reply; the two SMS ids are kept apart so the success message states
     * which way the subscription was switched.
     */
    private static final Integer REQUEST_ID_BUNDLES = 102;
    private static final Integer REQUEST_ID_ASSIGN_BUNDLE = 103;
    private static final Integer REQUEST_ID_CONFIRM_PURCHASE = 104;
    private static final Integer REQUEST_ID_DEACTIVATE = 105;
    private static final Integer REQUEST_ID_SMS_ENABLE_SUB = 106;
    private static final Integer REQUEST_ID_SMS_DISABLE_SUB = 107;

    TextView textViewPremiumTitle;

    TextView textViewEnrichment;


    ListView listViewPremiumBundles;

    ImageView imageViewPremiumBack;

    ImageView imageViewPremiumLogout;

    boolean isApplyAnimAfterClose = false;

    boolean isShouldSubscribe = false;

    /**
     * Stays null until the first successful list reply; after that it is replaced, never updated
     * in place.
     */
    Adapter adapter = null;

    public PremiumBundlesActivity() {
        super(R.layout.premium);
    }

    protected void onResume() {
        super.onResume();
        isActivityFocused = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityFocused = false;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

        isActivityFocused = true;

        // Extras may be absent, in which case both flags keep their false defaults;
        // Bundle.getBoolean also returns false for a missing key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            isApplyAnimAfterClose = bundle.getBoolean(BUNDLE_KEY_ANIM_CLOSE);
            isShouldSubscribe = bundle.getBoolean(BUNDLE_KEY_SHOULD_SUBSCTIBE);
        }

        imageViewPremiumBack = (ImageView) findViewById(R.id.imageViewPremiumBack);
        imageViewPremiumLogout = (ImageView) findViewById(R.id.imageViewPremiumLogout);
        listViewPremiumBundles = (ListView) findViewById(R.id.listViewPremiumBundles);
        textViewPremiumTitle = (TextView) findViewById(R.id.textViewPremiumTitle);
        textViewEnrichment = (TextView) findViewById(R.id.textViewEnrichment);
        // Always hidden here; nothing in this class shows it again.
        textViewEnrichment.setVisibility(View.GONE);

        // Forced mode hides Back and shows Logout, so the user can leave only by logging out or by
        // the Back key, which exits the app.
        if (isShouldSubscribe) {
            lockMenu();

            imageViewPremiumBack.setVisibility(View.GONE);
            imageViewPremiumLogout.setVisibility(View.VISIBLE);
        }

        // Runs before any adapter is set, which older Android versions require before a footer
        // view can be added to a ListView.
        applyFooterAgreement();

        handleFonts();
        handleButtonsEvents();

        // Billing must be set up before any in-app purchase is started; it is disposed in
        // onDestroy.
        InAppPaymentManager.getInstance(this).setup();

        // Async; rows appear only once handleRequestFinished gets a successful REQUEST_ID_BUNDLES
        // reply.
        getBundlesList();
    }

    /**
     * Each call builds a new Adapter from the manager's current list, filtering and sorting it
     * again, so rows reflect the user account as it is at that moment.
     */
    private void setAdapter() {
        ArrayList<PremiumBundle> bundlesList = PremiumBundlesManager.getInstance().getPremiumBundles();
        adapter = new Adapter(bundlesList);
        listViewPremiumBundles.setAdapter(adapter);
    }

    private void applyFooterAgreement() {
        // No configured service or an empty property means no footer is added at all.
        if (UiEngine.getSystemConfiguration().service != null) {
            String agreement = LangPropertyManager.getLangPropertyValue("BUNDLES_AGREEMENT",
                    UiEngine.getSystemConfiguration().service.getLangProperties());

            Logger.instance().v("BundlesAgreement",
                    "Agreement: " + agreement, false);

            if (!Utilities.isNullString(agreement)) {
                View view = LayoutInflater.from(this).inflate(R.layout.premium_bundle_agreement, null);
                TextView textViewBundlesAgreement = (TextView) view.findViewById(R.id.textViewBundlesAgreement);
                textViewBundlesAgreement.setText(agreement);

                listViewPremiumBundles.addFooterView(view);
            }
        }

    }

    private void getBundlesList() {
        // The activity registers as observer before execute so the reply reaches
        // handleRequestFinished.
        PremiumBundlesListOperation operation = new PremiumBundlesListOperation(REQUEST_ID_BUNDLES, true, this);
        operation.addRequsetObserver(PremiumBundlesActivity.this);
        operation.execute();
    }

    private void handleButtonsEvents() {
        imageViewPremiumBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageViewPremiumLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * The branches are checked in a fixed order: free, direct billing, SMS, and otherwise Google
     * Play in-app billing. A bundle that is free therefore always goes to the backend assign call,
     * whatever other payment flags it carries.
     */
    private void assignBundleToUser(final PremiumBundle bundle) {

        if (bundle.isFree()) {
            AssignBundleOperation operation = new AssignBundleOperation(
                    "" + bundle.getId(),
                    REQUEST_ID_ASSIGN_BUNDLE,
                    true, this);
            operation.addRequsetObserver(PremiumBundlesActivity.this);
            operation.execute();
        } else if (bundle.isDirectBilling() || bundle.isDirectTPayBillingPayment() || bundle.isDirectTPayMobileBillingPayment()) {
            Intent intent = null;
            // The golden flow needs a detected MSISDN and a Wind service. It also needs a
            // transaction id; without one, only an error dialog is shown and no activity starts.
            // Every other direct billing case goes to the silver activity.
            if (!Utilities.isNullString(UserManager.getInstance().getDetectedMSISDN()) &&
                    (UiEngine.getSystemConfiguration().service != null) &&
                    UiEngine.getSystemConfiguration().service.isWind()) {
                if (Utilities.isNullString(bundle.payment.transactionId)) {
                    ErrorDialog.showMessageDialog(getString(R.string.error),
                            "Unexpexted system error, transaction id was missing.", this);
                } else {
                    intent = new Intent(this, DirectBillingGoldenActivity.class);
                }

            } else {
                intent = new Intent(this, DirectBillingSilverActivity.class);
            }

            if (intent != null) {
                intent.putExtra(BUNDLE_KEY_BUNDLE, bundle);
                startActivity(intent);
            }
        } else if (bundle.isSmsPayment()){

            // Default SMS body is user id, semicolon, bundle id, for example user 42 and bundle 7
            // give "42;7". It is replaced by smsCode when that code is non-empty and is neither
            // "0" nor "-1".
            String body = UserManager.getInstance().getUserAccount().getId() + ";" + bundle.getId();
            String smsCode = bundle.payment.smsCode;

            if (!Utilities.isNullString(smsCode) && smsCode.compareTo("0") != 0 && smsCode.compareTo("-1") != 0) {
                body = smsCode;
            }

            String tel = bundle.payment.smsPortalPhoneNumber;
            // Only hands the SMS to the portal number; no backend call is made here and no reply
            // is handled in this class.
            Utilities.sendSMS(this, tel, body);

        } else {
            // On success the purchase is confirmed with the backend; on failure it is only logged,
            // and a dialog appears only for response 7.
            InAppPaymentManager.getInstance(this).purchaseItem(this,
                    bundle, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            if (result.isFailure()) {
                                Logger.instance().v("TAG_IN_APP_PURCHASE", "purchase failed: " + result.getMessage() +
                                        " response: " + result.getResponse(), false);
                                if (result.getResponse() == 7) {//already owned item.
                                    ErrorDialog.showMessageDialog("Error",
                                            getString(R.string.purchased_before), PremiumBundlesActivity.this);
                                }
                            } else {
                                Logger.instance().v("TAG_IN_APP_PURCHASE", "purchase successed " + result + " -- purchase: " + info, false);

                                // The reply is routed back as REQUEST_ID_CONFIRM_PURCHASE and only
                                // shows a success dialog.
                                ConfirmPurchaseOperation operation = new ConfirmPurchaseOperation(REQUEST_ID_CONFIRM_PURCHASE,
                                        false, PremiumBundlesActivity.this,
                                        bundle.getId(), bundle.getClientProductID(), info, true);
                                operation.addRequsetObserver(PremiumBundlesActivity.this);
                                operation.execute();
                            }
                        }
                    });
        }
    }

    /**
     * Row adapter over a filtered and sorted list of bundles; each getView reads the user account
     * directly to decide labels, buttons and clickability.
     */
    private class Adapter extends BaseAdapter {
        ArrayList<PremiumBundle> bundles;

        LayoutInflater inflater;

        public Adapter(ArrayList<PremiumBundle> bundles) {
            // Without filtering this holds the caller's own list object, so the sort below
            // reorders that list too.
            this.bundles = bundles;

            // In forced mode free bundles are dropped, for example [free, A, B] becomes [A, B].
            if ((isShouldSubscribe) && (bundles != null) && (bundles.size() > 0)) {
                this.bundles = new ArrayList<PremiumBundle>();

                for (PremiumBundle bundle : bundles) {
                    if (!bundle.isFree())
                        this.bundles.add(bundle);
                }
            }

            if (this.bundles != null && this.bundles.size() > 1) {
                // Ascending by validity, for example 30, 7, 90 becomes 7, 30, 90; Collections.sort
                // is stable, so bundles with equal validity keep their order.
                Collections.sort(this.bundles, new Comparator<PremiumBundle>() {
                    @Override
                    public int compare(PremiumBundle lhs, PremiumBundle rhs) {
                        return lhs.getBundleValidity() < rhs.getBundleValidity() ? -1
                                : lhs.getBundleValidity() > rhs.getBundleValidity() ? 1 : 0;
                    }
                });
            }

            inflater = LayoutInflater.from(PremiumBundlesActivity.this);
        }

        public long getItemId(int position) {
            return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public int getCount() {
            // A null list gives an empty list view rather than an exception.
            return bundles != null ? bundles.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, so every text, visibility and listener below
            // is set again on each call; otherwise a reused row would keep another bundle's state.
            final PremiumBundle bundle = bundles.get(position);

            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.bundle, null);
            }

            TextView textViewBundleName = (TextView) view.findViewById(R.id.textViewBundleName);
            TextView textViewBundleDetails = (TextView) view.findViewById(R.id.textViewBundleDetails);
            TextView textViewBundlePrice = (TextView) view.findViewById(R.id.textViewBundlePrice);

            View layoutButtonsContainer = view.findViewById(R.id.layoutButtonsContainer);
            Button buttonDeactivateBundle = (Button) view.findViewById(R.id.buttonDeactivateBundle);

            Button buttonDisableBundle = (Button) view.findViewById(R.id.buttonDisableBundle);
            Button buttonEnableBundle = (Button) view.findViewById(R.id.buttonEnableBundle);

            String desc = bundle.getDescription();

            // Fallback text has four parts: the download phrase, then the download count with
            // "songs" or the unlimited text, then "with", then the stream count with "streams" or
            // the unlimited text.
            if (Utilities.isNullString(desc)) {
                desc = String.format("%s %s %s %s",
                        getString(R.string.you_can_download),
                        bundle.isDownloadsUnlimited() ? getString(R.string.unlimited_songs) :
                                String.format("%d %s", bundle.getNumDownload(), getString(R.string.songs)),
                        getString(R.string.with),
                        bundle.isStreamingUnlimited() ? getString(R.string.unlimited_streaming) :
                                String.format("%d %s", bundle.getNumStream(), getString(R.string.streams))
                );
            }

            textViewBundleName.setText(bundle.getName());
            textViewBundleDetails.setText(desc);


            boolean isMyBundleAndActive = false;

            // When this language property is set, it overrides every other label rule below,
            // including the current and renew labels.
            String priceKeyName = LangPropertyManager.getLangPropertyValue("BUNDLE_BUY_BUTTON_NAME", bundle.langProperties);
            // The row is the user's active bundle when a package exists, its bundle id matches
            // this row's, and it is not deactivated.
            if (UserManager.getInstance().getUserAccount().getPremiumPackage() != null &&
                    bundles.get(position).getId() == UserManager.getInstance().getUserAccount().getPremiumPackage().getBundle().getId() &&
                    !UserManager.getInstance().getUserAccount().getPremiumPackage().isDeactivated()) {
                isMyBundleAndActive = true;
            }

            String priceText = "";
            if (!Utilities.isNullString(priceKeyName)) {
               priceText = priceKeyName;
            } else if (bundle.isFree()) {
                if (isMyBundleAndActive)
                    priceText = getString(R.string.current);
                else
                    priceText = getString(R.string.bundle_free);
            } else {
                // Paid label has two lines: Renew or Buy, then the formatted price followed by the
                // currency name.
                priceText = ((isMyBundleAndActive) ? getResources().getString(R.string.renew) : getResources().getString(R.string.bundle_buy)) + "\n" +
                        PremiumBundlesManager.BUNDLE_PRICE_FORMATTER.format(bundle.getBundlePrice()) + " " +
                        PremiumBundlesManager.getCurrency(bundle.getCurrency(), getBaseContext());
            }

            textViewBundlePrice.setText(priceText);


            // Hidden by default on every bind; it is shown only by the branch below.
            layoutButtonsContainer.setVisibility(View.GONE);

            // Management buttons appear only on the user's active bundle when it is direct billing
            // or auto-renew. Deactivate is always shown then, and a Wind service also shows
            // exactly one of Disable or Enable, chosen by the user's SMS flag.
            if (isMyBundleAndActive && (bundles.get(position).isDirectBilling() || bundles.get(position).isAutorenew())) {
                layoutButtonsContainer.setVisibility(View.VISIBLE);
                buttonDeactivateBundle.setVisibility(View.VISIBLE);
                buttonDisableBundle.setVisibility(View.GONE);
                buttonEnableBundle.setVisibility(View.GONE);

                /**
                 * Display "Enable sms subscription btn" OR "Diaable sms subscription btn"
                 */
                if ((UiEngine.getSystemConfiguration() != null) && (UiEngine.getSystemConfiguration().service != null) &&
                        UiEngine.getSystemConfiguration().service.isWind()) {

                    boolean isSmsSubsEnabled = UserManager.getInstance().getUserAccount().isSmsSubscribtion();

                    Logger.instance().v("PremiumBundles-GetView",
                            "isSmsSubsEnabled ? " + isSmsSubsEnabled, false);

                    buttonDisableBundle.setVisibility(
                            isSmsSubsEnabled ? View.VISIBLE : View.GONE
                    );

                    buttonEnableBundle.setVisibility(
                            isSmsSubsEnabled ? View.GONE : View.VISIBLE
                    );

                }

            }


            // The price label is made unclickable only when the user's non-expired package is this
            // very bundle and that bundle is free. This test uses isExpired, not isDeactivated as
            // above. Every other row, including an active paid one, opens the confirm dialog,
            // which is how renewing works.
            if ((UserManager.getInstance().getUserAccount().getPremiumPackage() != null)
                    && (!UserManager.getInstance().getUserAccount().getPremiumPackage().isExpired())
                    && bundles.get(position).getId() == UserManager.getInstance().getUserAccount().getPremiumPackage().getBundle().getId()
                    && UserManager.getInstance().getUserAccount().getPremiumPackage().getBundle().isFree()) {
                textViewBundlePrice.setOnClickListener(null);
            } else {
                textViewBundlePrice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showConfirmAssignDialog(bundle);
                    }
                });
            }

            // Listeners are attached even while these buttons are hidden; a hidden button simply
            // cannot be tapped.
            buttonDeactivateBundle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   showConfirmDeactivateDialog(bundle);
                }
            });

            buttonDisableBundle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // true means disable the SMS subscription, false means enable it.
                    showConfirmSmsSubscriptionDialog(bundle, true);
                }
            });

            buttonEnableBundle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   showConfirmSmsSubscriptionDialog(bundle, false);
                }
            });

            return view;
        }
    }

    /**
     * Returns "" for free bundles, a label for SMS or in-app bundles, and null for any other type
     * such as direct billing; getMessageLayout shows the payment line only when isNullString
     * rejects the result.
     */
    public String getPaymentMethodName(PremiumBundle bundle) {
        String paymentMethodName = null;

        if (bundle.isFree()) {
            paymentMethodName = "";
        } else if (bundle.isSmsPayment()) {
            paymentMethodName = getString(R.string.sms);

        } else if (bundle.isInAppPayment()) {
            paymentMethodName = getString(R.string.credit_card);
        }

        return paymentMethodName;
    }

    /**
     * Only the positive button continues to assignBundleToUser; Cancel and dismissing the dialog
     * do nothing.
     */
    public void showConfirmAssignDialog(final PremiumBundle bundle) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(PremiumBundlesActivity.this);

        dialog.setTitle(getString(R.string.bundle_exceeded_downloads_limit_alertbutton));
        dialog.setView(getMessageLayout(bundle));

        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.bundle_dialog_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                assignBundleToUser(bundle);
            }
        });

        dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    public void showConfirmDeactivateDialog(final PremiumBundle bundle) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.deactivate_title));
        dialog.setMessage(String.format(getString(R.string.deactivate_msg), bundle.getName()));

        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.deactivate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The backend deactivation reply returns as REQUEST_ID_DEACTIVATE, which shows a
                // message and rebuilds the list so the management buttons go away.
                DeActivateBundleOperation operation = new DeActivateBundleOperation(bundle,
                        REQUEST_ID_DEACTIVATE,
                        true, PremiumBundlesActivity.this);
                operation.addRequsetObserver(PremiumBundlesActivity.this);
                operation.execute();
            }
        });

        dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    public void showConfirmSmsSubscriptionDialog(final PremiumBundle bundle,
                                                 final boolean isDeactivateSmsSubs) {

        Logger.instance().v("ShowSMS dialog",
                "isDeactivateSmsSubs ? " + isDeactivateSmsSubs, false);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(isDeactivateSmsSubs ? getString(R.string.disable_bundle_sms)
                : getString(R.string.enable_bundle_sms));

        dialog.setMessage(isDeactivateSmsSubs ? getString(R.string.disable_bundle_sms_msg)
                : getString(R.string.enable_bundle_sms_msg));

        dialog.setCancelable(true);
        dialog.setPositiveButton(
                isDeactivateSmsSubs ? getString(R.string.disable_bundle_btn)
                        :getString(R.string.enable_bundle_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The shared user object is changed before the request is sent, so the setAdapter
                // call after a successful reply reads the new flag; disabling sets it false and
                // enabling sets it true.
                User user = UserManager.getInstance().getUserAccount();
                user.setSmsSubscribtion(!isDeactivateSmsSubs);

                // The request id follows the direction, so the reply picks the matching success
                // message.
                UpdateProfileOperation operation = new UpdateProfileOperation(
                        isDeactivateSmsSubs ? REQUEST_ID_SMS_DISABLE_SUB : REQUEST_ID_SMS_ENABLE_SUB,
                        true, PremiumBundlesActivity.this, user);

                operation.addRequsetObserver(PremiumBundlesActivity.this);
                operation.execute();
            }
        });

        dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    private View getMessageLayout(PremiumBundle bundle) {
        View view = LayoutInflater.from(this).inflate(R.layout.bundle_dialog_layout, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.textviewBundleMessage);
        // Message reads: confirm text, bundle name, " ?", a line break, then the terminate hint.
        messageTextView.setText(getString(R.string.bundle_assign_free_bundle_confirm_message) +
                " " + bundle.getName() + " ?\n" + getString(R.string.bundle_assign_bundle_confirm_terminate_hint));

        String paymentMethod = getPaymentMethodName(bundle);
        if (!Utilities.isNullString(paymentMethod)) {
            TextView paymentTextView = (TextView) view.findViewById(R.id.textviewBundleMessagePaymentMethod);
            paymentTextView.setVisibility(View.VISIBLE);
            paymentTextView.setText(paymentMethod);
        }
        return view;
    }

    private void handleFonts() {
        // The title font follows the text direction of the current language.
        if (UiEngine.isCurrentLanguageRTL(this)) {
            textViewPremiumTitle.setTypeface(UiEngine.Fonts.GE_SS_TEXT_MEDIUM);
        } else {
            textViewPremiumTitle.setTypeface(UiEngine.Fonts.MAVEN_PRO_MEDIUM);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the focus flag and disposes the billing helper, pairing with the setup in
        // doOnCreate.
        isActivityFocused = false;

        InAppPaymentManager.getInstance(this).dispose();
        // Release drawables held by the view hierarchy
        unbindDrawables(findViewById(R.id.layoutMainContainerPremium));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // In forced mode Back sends the task to the background, calls Utilities.exit and consumes
        // the event; every other key, or Back outside forced mode, goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (isShouldSubscribe)) {
            moveTaskToBack(true);
            Utilities.exit();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish, which is when overridePendingTransition
        // applies to the closing activity.
        if (isApplyAnimAfterClose) {
            overridePendingTransition(R.anim.stable,
                    R.anim.activity_slide_down);
        }
    }

    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
        Logger.instance().v("Req-Finished-prem-bundles-list", "ID: " + requestId + " Error: " + error + " Obj: " + resulObject, false);
        if (error == null) {
            if (requestId == REQUEST_ID_BUNDLES) {
                setAdapter();
            }
            else if (requestId == REQUEST_ID_ASSIGN_BUNDLE) {
                // The assign and confirm replies carry a PremiumPackage whose bundle name starts
                // the success message; the list is not rebuilt for these two replies.
                PremiumPackage prem = ((PremiumPackage) resulObject);

                Utilities.instance().showErrorDialog(PremiumBundlesActivity.this, null, prem.getBundle().getName() + " " +
                        getString(R.string.bundle_assign_free_bundle_success));

            }
            else if (requestId == REQUEST_ID_CONFIRM_PURCHASE) {
                PremiumPackage prem = ((PremiumPackage) resulObject);

                Utilities.instance().showErrorDialog(PremiumBundlesActivity.this, null, prem.getBundle().getName() + " " +
                        getString(R.string.bundle_assign_success));

            }
            else if (requestId == REQUEST_ID_DEACTIVATE) {
                Utilities.instance().showErrorDialog(PremiumBundlesActivity.this,
                        null, getString(R.string.deactivate_success));

                setAdapter();
            }
            else if (requestId == REQUEST_ID_SMS_ENABLE_SUB) {
                Utilities.instance().showErrorDialog(PremiumBundlesActivity.this,
                        null, getString(R.string.enable_bundle_sms_success));

                setAdapter();
            }
            else if (requestId == REQUEST_ID_SMS_DISABLE_SUB) {
                Utilities.instance().showErrorDialog(PremiumBundlesActivity.this,
                        null, getString(R.string.disable_bundle_sms_success));

                setAdapter();
            }
        } else if (error instanceof CTHttpError && (((CTHttpError) error).getStatusCode() == 603)) {
            Logger.instance().v("Assign-Bundle -errror", "already assigned ", false);
            ErrorDialog.showMessageDialog(getString(R.string.error),
                    getString(R.string.bundle_assign_free_bundle_failed), PremiumBundlesActivity.this);
        } else if (requestId == REQUEST_ID_ASSIGN_BUNDLE) {
            Utilities.instance().showErrorDialog(PremiumBundlesActivity.this, null,
                    getString(R.string.bundle_assign_free_bundle_failed));

        } else {
            super.handleRequestFinished(requestId, error, resulObject);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is logged; the billing helper, when present, gets it first, and
        // only results it does not handle go to the base class.
        Logger.instance().v("PremiumBundleActivity",
                "onActivityResult(" + requestCode + "," + resultCode + "," + data, false);
        // Pass on the activity result to the helper for handling
        if (InAppPaymentManager.getInstance(this).getIabHelper() != null &&
                InAppPaymentManager.getInstance(this).getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            Logger.instance().v("PremiumBundleActivity",
                    "onActivityResult handled by IABUtil.", false);
        } else {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
