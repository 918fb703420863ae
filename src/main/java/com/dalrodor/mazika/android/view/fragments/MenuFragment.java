/*
 * Drives the side menu. It shows a rotating pager of recent social activity, a Facebook login
 * button that links the account, a language spinner and a premium subscription summary. A Facebook
 * session change arrives in call, which starts a LinkFacebookOperation. handleRequestFinished
 * receives that result and the home social feed result, rebuilds the pager adapter from
 * UserManager's list, and lets updateSocialFeedViewVisiability choose between loading, login, feed
 * or empty text. A Timer pages the feed every five seconds on the UI thread. It is started when
 * the feed is shown or the menu opens, and stopped on pause, stop or menu close. Every lifecycle
 * call is forwarded to the Facebook UiLifecycleHelper.
 */
package com.dalrodor.mazika.android.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.backend.socialOperations.FindRecentPlayItemOperation;
import com.dalrodor.mazika.android.controller.backend.socialOperations.LinkFacebookOperation;
import com.dalrodor.mazika.android.controller.managers.CachingManager;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.AppConfiguration;
import com.dalrodor.mazika.android.model.User;
import com.dalrodor.mazika.android.model.premium.PremiumBundle;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;
import com.dalrodor.mazika.android.view.Adapters.SocialMenuPagerAdapter;
import com.dalrodor.mazika.android.view.CustomOnItemSelectedListener;
import com.dalrodor.mazika.android.view.MazikaBaseActivity;
import com.dalrodor.mazika.android.view.UiEngine;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.cysalix.android.common.controller.backend.BaseOperation;
import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.FontUtils;
import net.cysalix.android.common.helper.Logger;
import net.cysalix.android.common.helper.Utilities;

/**
 * Session.StatusCallback receives Facebook login state changes; RequestObserver receives
 * completion of the link and social feed operations.
 */
public class MenuFragment extends Fragment implements Session.StatusCallback, RequestObserver {
    /**
     * Created in onCreate; onActivityResult, onResume, onPause, onSaveInstanceState and onDestroy
     * all forward to it so the login flow reaches call.
     */
    private UiLifecycleHelper uiHelper;

    ImageView menuUserImageView;
    TextView textViewMenuNoSocialText;
    TextView textViewMenuFormUserName;
    /**
     * Used as the request ID of the link operation and matched with equals in
     * handleRequestFinished.
     */
    public static String REQUEST_ID_LINK_FACEBOOK_OPERATION = "REQUEST_ID_LINK_FACEBOOK_OPERATION";
    LinearLayout linearLayoutMenuSetting;
    ViewPager viewPagerMenuSocialFeed;
    SocialMenuPagerAdapter socialMenuPagerAdapter;
    LinearLayout linearlayoutMenu;
    LoginButton loginButtonFacebookLinkSocial;
    LinearLayout linearLayoutMenuSocial, linearLayoutMenuSocialLoading;
    TextView textViewSocialFeedTitleMenu;
    TextView menuItemLogout;
    TextView textViewMenuSubscriptionTitle, textViewMenuSubscriptionDetails;
    View linearLayoutMenuSubscription;
    View view;

    /**
     * Non-null while paging runs; startSocialFeedsAnimation checks it to avoid a second timer.
     */
    Timer mTimerSwipSocialFeed;
    private TimerTask mTimerTaskSwipSocialFeed;

    //Language Spinner
    static Spinner spinerLanguage;
    /**
     * The index of a code here is used directly as the spinner position, so this order has to
     * match the entries of R.array.language_arrays.
     */
    static String[] languages = new String[]{
            "ar",
            "en"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager userManager = UserManager.getInstance();

        // Built before any view exists from the list UserManager holds now; handleRequestFinished
        // swaps in a new adapter when fresh data arrives.
        socialMenuPagerAdapter = new SocialMenuPagerAdapter((MazikaBaseActivity) getActivity(), userManager.getRecentSocialActivityList());
        uiHelper = new UiLifecycleHelper(getActivity(), this);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.menu, container, false);
        menuUserImageView = (ImageView) view.findViewById(R.id.menuUserImageView);
        linearlayoutMenu = (LinearLayout) view.findViewById(R.id.linearlayoutMenu);
        linearLayoutMenuSetting = (LinearLayout) view.findViewById(R.id.linearLayoutMenuSetting);
        textViewMenuNoSocialText = (TextView) view.findViewById(R.id.textViewMenuNoSocialText);
        textViewMenuSubscriptionTitle = (TextView) view.findViewById(R.id.textViewMenuSubscriptionTitle);
        linearLayoutMenuSubscription = view.findViewById(R.id.linearLayoutMenuSubscription);
        textViewMenuSubscriptionDetails = (TextView) view.findViewById(R.id.textViewMenuSubscriptionDetails);
        loginButtonFacebookLinkSocial = (LoginButton) view.findViewById(R.id.loginButtonFacebookLinkSocial);
        textViewMenuFormUserName = (TextView) view.findViewById(R.id.textViewMenuFormUserName);
        textViewSocialFeedTitleMenu = (TextView) view.findViewById(R.id.textViewSocialFeedTitleMenu);
        menuItemLogout = (TextView) view.findViewById(R.id.menuItemLogout);
        linearLayoutMenuSocialLoading = (LinearLayout) view.findViewById(R.id.linearLayoutMenuSocialLoading);
        linearLayoutMenuSocial = (LinearLayout) view.findViewById(R.id.linearLayoutMenuSocial);

        viewPagerMenuSocialFeed = (ViewPager) view.findViewById(R.id.viewPagerMenuSocialFeed);
        viewPagerMenuSocialFeed.setAdapter(socialMenuPagerAdapter);
        view.findViewById(R.id.radioMenuLinearlayout).setVisibility(View.VISIBLE);

        //==========Language Spinner
        spinerLanguage = (Spinner) view.findViewById(R.id.spinner_language);
        ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.language_arrays, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinerLanguage.setAdapter(adapter);
        // The selection is set before the listener below is attached.
        resetLanguageSpinner();
        spinerLanguage.setOnItemSelectedListener(new CustomOnItemSelectedListener((MazikaBaseActivity) getActivity()));


        loginButtonFacebookLinkSocial.setReadPermissions(UserManager.FB_PERMISSIONS_LIST);
        // Setting the fragment sends the login activity result to this fragment's
        // onActivityResult, which forwards it to uiHelper.
        loginButtonFacebookLinkSocial.setFragment(this);

        viewPagerMenuSocialFeed.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha fades with distance from center: position 0 gives |0-1| = 1 (opaque), ±0.5
                // gives 0.5, and ±1 (fully off screen) gives 0.
                float normalizedposition = Math.abs(Math.abs(position) - 1);
                page.setAlpha(normalizedposition);
            }
        });
        FontUtils.setCustomFont(linearlayoutMenu, UiEngine.Fonts.HELVETICA_NEUE_LIGHT);

        // this is for VODAFONE
        handleVodafoneInUi();


        return view;
    }

    /**
     * Hides the user image, name, settings, logout, feed title, login button and no-social text.
     * onResume calls it after updateSocialFeedViewVisiability, which may have just shown the login
     * button or the no-social text, so this order keeps them hidden.
     */
    private void handleVodafoneInUi() {

        menuUserImageView.setVisibility(View.GONE);
        textViewMenuFormUserName.setVisibility(View.GONE);
        linearLayoutMenuSetting.setVisibility(View.GONE);
        menuItemLogout.setVisibility(View.GONE);
        textViewSocialFeedTitleMenu.setVisibility(View.GONE);
        loginButtonFacebookLinkSocial.setVisibility(View.GONE);
        textViewMenuNoSocialText.setVisibility(View.GONE);

    }


    /**
     * Finds the cached app language in languages ignoring case and selects that index, e.g. "EN"
     * selects 1; with no match position stays 0 ("ar"). spinerLanguage is static, so this acts on
     * the spinner from the most recent onCreateView and needs one to have run.
     */
    public static void resetLanguageSpinner() {
        int position = 0;

        AppConfiguration appConfig = CachingManager.getInstance().loadAppConfiguration();
        String oldLanguage = appConfig.getLanguage();

        for (int i = 0; i < languages.length; i++) {
            if (oldLanguage.equalsIgnoreCase(languages[i])) {
                position = i;
                break;
            }
        }

        spinerLanguage.setSelection(position);

    }

    public void updateMenuSubscription() {

        User user = UserManager.getInstance().getUserAccount();

        // Any missing link from user to bundle hides the whole section.
        if (user == null || user.getPremiumPackage() == null || user.getPremiumPackage().getBundle() == null) {
            linearLayoutMenuSubscription.setVisibility(View.GONE);
            return;
        }

        linearLayoutMenuSubscription.setVisibility(View.VISIBLE);
        PremiumPackage premiumPackage = user.getPremiumPackage();
        PremiumBundle bundle = premiumPackage.getBundle();

        // With no end date the section stays visible but its texts are left as they were.
        if (premiumPackage.getEndDate() != null) {

            if (premiumPackage.isExpired()) {
                textViewMenuSubscriptionTitle.setText(getString(R.string.home_menu_expired));
                textViewMenuSubscriptionDetails.setText(getString(R.string.home_menu_expired_second_line));
            } else {

                // calculate days remaining
                Calendar calendar = Calendar.getInstance();
                // Days from now until the end date pick the plural form and fill it, e.g. 3 gives
                // the quantity string for 3 with 3 substituted.
                int remainingDays = Utilities.getDaysBetweenDates(calendar.getTime(), premiumPackage.getEndDate());

                // write no of remaining days
                textViewMenuSubscriptionTitle.setText(getResources().getQuantityString(R.plurals.days_plural, remainingDays, remainingDays));

                // write remaining number of free downloads, -1 means unlimited
                if (premiumPackage.getBundle() != null && premiumPackage.getBundle().getNumDownload() == -1L) {
                    textViewMenuSubscriptionDetails.setText(getString(R.string.unlimited_downloads));

                } else {
                    // Builds e.g. "5 <downloads>\n" from the package's own download count, then
                    // appends the premium line when the bundle price is above 0, else the free
                    // line.
                    String subscriptionDesc = String.format("%d %s\n", premiumPackage.getnumDownload(), getString(R.string.downloads));

                    // write different message if premium or not
                    subscriptionDesc += bundle.getBundlePrice() > 0 ? getString(R.string.home_menu_left_premium) : getString(R.string.home_menu_left_free);

                    textViewMenuSubscriptionDetails.setText(subscriptionDesc);
                }
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding completes the Facebook login, which then reports through call.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        // The rotation timer is stopped whenever the fragment is not in the foreground.
        stopSocialFeedsAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the feed state first so the Vodafone hiding below can override what it shows.
        updateSocialFeedViewVisiability();

        // this is for VODAFONE
        handleVodafoneInUi();

        uiHelper.onResume();
        updateMenuSubscription();
    }

    private void updateSocialFeedViewVisiability() {
        // Show loading while the home social feed request runs, otherwise show the feed or the facebook login
        UserManager userManager = UserManager.getInstance();
        // A non-null active operation for this request ID means the social feed request is still
        // running.
        FindRecentPlayItemOperation homeFindRecentPlayItemOperation = (FindRecentPlayItemOperation) BaseOperation.getActiveOperationByRequestId(UserManager.REQUEST_ID_HOME_SOCIAL_FEED);
        if (homeFindRecentPlayItemOperation != null) {
            linearLayoutMenuSocialLoading.setVisibility(View.VISIBLE);
            viewPagerMenuSocialFeed.setVisibility(View.GONE);
            linearLayoutMenuSocial.setVisibility(View.GONE);
            textViewMenuNoSocialText.setVisibility(View.GONE);
            loginButtonFacebookLinkSocial.setVisibility(View.GONE);
        } else {
            linearLayoutMenuSocialLoading.setVisibility(View.GONE);
            // No user manager, no account or an account not linked to Facebook shows the login
            // button instead of the feed.
            if (userManager == null || userManager.getUserAccount() == null || !userManager.getUserAccount().getIsFacebookConnected()) {
                loginButtonFacebookLinkSocial.setVisibility(View.VISIBLE);
                viewPagerMenuSocialFeed.setVisibility(View.GONE);
                linearLayoutMenuSocial.setVisibility(View.GONE);
                textViewMenuNoSocialText.setVisibility(View.GONE);
            } else {
                loginButtonFacebookLinkSocial.setVisibility(View.GONE);
                // A non-empty list shows the feed and starts paging; an empty one shows the
                // no-social text.
                if (userManager.getRecentSocialActivityList().size() > 0) {
                    viewPagerMenuSocialFeed.setVisibility(View.VISIBLE);
                    linearLayoutMenuSocial.setVisibility(View.VISIBLE);
                    textViewMenuNoSocialText.setVisibility(View.GONE);
                    startSocialFeedsAnimation();
                } else {
                    textViewMenuNoSocialText.setVisibility(View.VISIBLE);
                    viewPagerMenuSocialFeed.setVisibility(View.GONE);
                    linearLayoutMenuSocial.setVisibility(View.GONE);
                }
            }
        }
    }

    private void startSocialFeedsAnimation() {
        // The null check keeps repeated calls from stacking timers. The first tick runs after 5000
        // ms and then every 5000 ms.
        if (mTimerSwipSocialFeed == null) {
            mTimerSwipSocialFeed = new Timer();
            mTimerTaskSwipSocialFeed = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so pager changes are posted
                    // to the UI thread, and skipped once the fragment has no activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(mRunnableUpdateSocialFeedView);
                    }
                }
            };
            mTimerSwipSocialFeed.schedule(mTimerTaskSwipSocialFeed, 5000, 5000);
        }
    }

    /**
     * An open active session is closed and its token cleared. With no active session, a new one is
     * created for the context, made active and closed so stored token data is cleared too.
     */
    public static void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);

            session.closeAndClearTokenInformation();

        }

    }

    /**
     * Nulling the timer lets startSocialFeedsAnimation build a fresh timer and task next time,
     * since a cancelled Timer cannot schedule again.
     */
    private void stopSocialFeedsAnimation() {
        if (mTimerTaskSwipSocialFeed != null) {
            mTimerTaskSwipSocialFeed.cancel();
        }
        if (mTimerSwipSocialFeed != null) {
            mTimerSwipSocialFeed.cancel();
            mTimerSwipSocialFeed = null;
        }
    }

    private Runnable mRunnableUpdateSocialFeedView = new Runnable() {
        public void run() {
            if (viewPagerMenuSocialFeed != null) {
                // Page 19 is the wrap point: from it the pager jumps to 0 without animation;
                // otherwise it scrolls smoothly one page ahead, e.g. 4 to 5.
                if (viewPagerMenuSocialFeed.getCurrentItem() == 19) {
                    viewPagerMenuSocialFeed.setCurrentItem(0);
                } else {
                    viewPagerMenuSocialFeed.setCurrentItem(viewPagerMenuSocialFeed.getCurrentItem() + 1, true);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // this is to get the message for recent social activity
        FindRecentPlayItemOperation homeFindRecentPlayItemOperation = (FindRecentPlayItemOperation) BaseOperation.getActiveOperationByRequestId(UserManager.REQUEST_ID_HOME_SOCIAL_FEED);
        // Observe only a feed request still running; a finished one has already filled
        // UserManager, which onResume reads.
        if (homeFindRecentPlayItemOperation != null) {
            homeFindRecentPlayItemOperation.addRequsetObserver(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause has already cancelled task and timer by this point; this repeats the timer part.
        if (mTimerSwipSocialFeed != null) {
            mTimerSwipSocialFeed.cancel();
            mTimerSwipSocialFeed = null;
        }
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Once open, the callback is removed so later state changes are ignored. Loading is shown
        // and the access token is sent in a LinkFacebookOperation whose result comes back to
        // handleRequestFinished.
        if (session.isOpened()) {
            Session.getActiveSession().removeCallback(this);
            loginButtonFacebookLinkSocial.setVisibility(View.GONE);
            linearLayoutMenuSocialLoading.setVisibility(View.VISIBLE);
            LinkFacebookOperation linkFacebookOperation = new LinkFacebookOperation(REQUEST_ID_LINK_FACEBOOK_OPERATION, false, getActivity(), session.getAccessToken());
            linkFacebookOperation.addRequsetObserver(this);
            linkFacebookOperation.execute();
        } else if (state == SessionState.CLOSED_LOGIN_FAILED && !(exception instanceof FacebookOperationCanceledException)) {
            Session.getActiveSession().removeCallback(this);
            loginButtonFacebookLinkSocial.setVisibility(View.VISIBLE);
            viewPagerMenuSocialFeed.setVisibility(View.GONE);
            linearLayoutMenuSocial.setVisibility(View.GONE);
            textViewMenuNoSocialText.setVisibility(View.GONE);
            linearLayoutMenuSocialLoading.setVisibility(View.GONE);
        }
    }

    public void onMenuOpened() {
        startSocialFeedsAnimation();
    }

    public void onMenuClosed() {
        stopSocialFeedsAnimation();
    }

    //    This method will handle async response for facebook linking and the home social feed
    @Override
    public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
        Logger.instance().v("Menu-Finished", requestId+" - "+error, false);

        UserManager userManager = UserManager.getInstance();
        // A link failure logs out of Facebook, lets the activity report the error and restores the
        // login state; this is skipped when no activity is attached.
        if (error != null && requestId.equals(REQUEST_ID_LINK_FACEBOOK_OPERATION) && getActivity() != null) {
            callFacebookLogout(getActivity());
            ((MazikaBaseActivity) getActivity()).handleRequestFinished(requestId, error, resulObject);
            loginButtonFacebookLinkSocial.setVisibility(View.VISIBLE);
            viewPagerMenuSocialFeed.setVisibility(View.GONE);
            linearLayoutMenuSocial.setVisibility(View.GONE);
            textViewMenuNoSocialText.setVisibility(View.GONE);
            linearLayoutMenuSocialLoading.setVisibility(View.GONE);
        } else if (error == null && requestId.equals(REQUEST_ID_LINK_FACEBOOK_OPERATION)) {
            FindRecentPlayItemOperation homeFindRecentPlayItemOperation = (FindRecentPlayItemOperation) BaseOperation.getActiveOperationByRequestId(UserManager.REQUEST_ID_HOME_SOCIAL_FEED);
            if (homeFindRecentPlayItemOperation != null) {
                homeFindRecentPlayItemOperation.addRequsetObserver(this);
            } else if (getActivity() != null) {
                socialMenuPagerAdapter = new SocialMenuPagerAdapter((MazikaBaseActivity) getActivity(), userManager.getRecentSocialActivityList());
                viewPagerMenuSocialFeed.setAdapter(socialMenuPagerAdapter);
            }
            updateSocialFeedViewVisiability();
        } else if (error == null && requestId == UserManager.REQUEST_ID_HOME_SOCIAL_FEED && getActivity() != null) {
            socialMenuPagerAdapter = new SocialMenuPagerAdapter((MazikaBaseActivity) getActivity(), userManager.getRecentSocialActivityList());
            viewPagerMenuSocialFeed.setAdapter(socialMenuPagerAdapter);
            updateSocialFeedViewVisiability();
        }
    }

    @Override
    public void updateStatus(Integer requestId, String statusMsg) {

    }

    @Override
    public void requestCanceled(Integer requestId, Throwable error) {

    }
}
