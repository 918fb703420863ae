/*
 * Holds app-wide UI state in static fields and offers static helpers for dialogs, favorites and
 * language changes. initialize loads typefaces from assets and builds image configurations sized
 * from dimension resources. initAppBitmaps decodes app and theme bitmaps; recycleAppBitmaps frees
 * them and sets the fields to null, so initAppBitmaps must run again before they are used. Dialog
 * helpers build AlertDialogs whose buttons start backend operations (create or update a playlist)
 * or send an SMS, with results reported through RequestObserver callbacks. Language changes stop
 * playback, switch the app language and restart at the splash screen in a fresh task.
 */
package com.dalrodor.mazika.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talravia.mazika.android.R;
import com.dalrodor.mazika.android.controller.Engine;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.CreatePlaylistOperation;
import com.dalrodor.mazika.android.controller.backend.playlistOperations.UpdatePlaylistOperation;
import com.dalrodor.mazika.android.controller.managers.UserManager;
import com.dalrodor.mazika.android.model.Configuration;
import com.dalrodor.mazika.android.model.Consts;
import com.dalrodor.mazika.android.model.Playlist;
import com.dalrodor.mazika.android.model.robbocon.Content;
import com.dalrodor.mazika.android.model.robbocon.RBTInfo;
import com.dalrodor.mazika.android.view.component.LoadingView;
import com.dalrodor.mazika.android.view.fragments.MenuFragment;
import com.s2c.android.bitmaploader.ImageConfiguration;

import java.io.Serializable;
import java.util.List;

import net.cysalix.android.common.controller.backend.RequestObserver;
import net.cysalix.android.common.helper.Logger;

//This is a class that hold most of the engines UI part like images and Fonts etc.
public class UiEngine {

    /**
     * Typefaces filled in by initialize; every field is null until it has run at least once.
     */
    public static class Fonts {
        public static Typeface GE_SS_TEXT_BOLD;
        public static Typeface GE_SS_TEXT_MEDIUM;
        public static Typeface GE_SS_TEXT_LIGHT;

        public static Typeface MAVEN_PRO_BLACK;
        public static Typeface MAVEN_PRO_BOLD;
        public static Typeface MAVEN_PRO_REGULAR;
        public static Typeface MAVEN_PRO_MEDIUM;

        public static Typeface HELVETICA_NEUE;
        public static Typeface HELVETICA_NEUE_MEDIUM;
        public static Typeface HELVETICA_NEUE_LIGHT;
        public static Typeface HELEVETICA_NEUE_THIN;
        public static Typeface SourceSansProRegular;

    }

    /**
     * Image configurations built by initialize and initImageConfigWithTheme; each is made from two
     * flags, two pixel sizes read from dimension resources, a context and a drawable resource id.
     */
    public static class ImageConfigs {
        public static ImageConfiguration AD;
        public static ImageConfiguration MENU_USER_IMAGE;
        public static ImageConfiguration MENU_SOCIAL_FEED_STORY_IMAGE;
        public static ImageConfiguration BASE_ACTIVITY_PLAYER_ICON;
        // For banner, it should hold the bitmap for the dynamic theme or a place holder if there is no bitmap
        public static ImageConfiguration HOME_PAGE_BANNER;
    }

    /**
     * Decoded by initAppBitmaps and released by recycleAppBitmaps, which sets every field back to
     * null; the null checks in initAppBitmaps make the theme-based ones load once and stay until
     * recycled.
     */
    public static class Bitmaps {
        public static Bitmap APP_BACKGROUND;
        public static Bitmap HOME_BACKGROUND;
        public static Bitmap NOTIF_ICON_LARGE;
        public static Bitmap APP_ICON;
        public static Bitmap LOADING_WHITE;
        public static Bitmap APP_ICON_SAMLL;
        public static Bitmap RATING_STAR_ON;
        public static Bitmap RATING_STAR_OFF;
        public static Bitmap PLACE_HOLDER;
    }

    private static boolean isAPPClientChanged = false;

    public static boolean isAPPClientChanged() {
        return isAPPClientChanged;
    }

    public static void setAPPClientChanged(boolean isAPPClientChanged) {
        UiEngine.isAPPClientChanged = isAPPClientChanged;
    }

    public static final String HTTP_URL = "HTTP_URL";

    /**
     * Bundle keys for the title and description that showNotificationInDialog reads from the
     * notification bundle.
     */
    public static final String NOTIFICATION_TITLE_KEY = "msg";
    public static final String NOTIFICATION_URL_KEY = "url";
    public static final String NOTIFICATION_DESCRIPTION_KEY = "description";

    /**
     * Set by setSystemConfiguration, or replaced with a default Configuration if still null when
     * initialize runs; getSystemConfiguration returns null before either has happened.
     */
    private static Configuration configuration;

    /**
     * Also copies the service id into the global Consts field, so code reading Consts.SERVICE_ID
     * sees the new value. A null argument throws NullPointerException from getServiceID after the
     * field has already been set to null.
     */
    public static void setSystemConfiguration(Configuration systemConfiguration) {
        configuration = systemConfiguration ;
        Consts.SERVICE_ID = systemConfiguration.getServiceID() ;
    }

    /**
     * Shows the notification's title and description in a two-button dialog; both listeners are
     * empty, so either button only closes the dialog, which AlertDialog does by default on a
     * button click.
     */
    public static void showNotificationInDialog(Context context, final Bundle notificationReceivedBundle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(notificationReceivedBundle.getString(NOTIFICATION_TITLE_KEY));
        alertDialogBuilder.setMessage(notificationReceivedBundle.getString(NOTIFICATION_DESCRIPTION_KEY));
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.view), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Do Nothing
            }
        });

        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    public static Configuration getSystemConfiguration() {
        return configuration;
    }


    /**
     * Must run before any code reads Fonts or ImageConfigs, and it reads
     * Engine.getAppConfiguration() for the language, so the app configuration must exist first.
     * doChangeLanguage(activity, Lang) runs it again so the language-dependent font and ad image
     * follow the new language.
     */
    public static void initialize(Context context) {


        // Asset paths are case-sensitive inside the APK, so each string must match the stored file
        // name exactly, including the upper-case one below.
        Fonts.MAVEN_PRO_BLACK = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Black.ttf");
        Fonts.MAVEN_PRO_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Bold.ttf");
        Fonts.MAVEN_PRO_MEDIUM = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Medium.ttf");
        Fonts.MAVEN_PRO_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Regular.ttf");

        Fonts.GE_SS_TEXT_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/GE-SS-Text-Bold.otf");
        Fonts.GE_SS_TEXT_MEDIUM = Typeface.createFromAsset(context.getAssets(), "fonts/GE-SS-Text-Medium.otf");
        Fonts.GE_SS_TEXT_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/GE_SS_TEXT_LIGHT.OTF");

        Fonts.HELVETICA_NEUE = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue.ttf");
        Fonts.HELVETICA_NEUE_MEDIUM = Typeface.createFromAsset(context.getAssets(), "fonts/helveticaneue-medium.ttf");
        Fonts.HELVETICA_NEUE_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/helveticaneue-light.ttf");

        // French uses a different light font
        if (Engine.getAppConfiguration().getLanguage().equalsIgnoreCase("fr")) {
            Fonts.HELVETICA_NEUE_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/LiberationSans-Regular.ttf");
        } else {
            Fonts.HELVETICA_NEUE_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/helveticaneue-light.ttf");
        }

        Fonts.HELEVETICA_NEUE_THIN = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica-neue-thin.ttf");
        Fonts.SourceSansProRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.otf");

        // Those images will be used only for some views as ,menu user image, etc... some images like artists and broadcasters will use the place holder, or image that came from the back end

        ImageConfigs.MENU_USER_IMAGE = new ImageConfiguration(false, true,
                (int) context.getResources().getDimension(R.dimen.menu_user_image_width),
                (int) context.getResources().getDimension(R.dimen.menu_user_image_width),
                context, R.drawable.place_holder);

        ImageConfigs.MENU_SOCIAL_FEED_STORY_IMAGE = new ImageConfiguration(false, true,
                (int) context.getResources().getDimension(R.dimen.menu_social_friend_img_width_height),
                (int) context.getResources().getDimension(R.dimen.menu_social_friend_img_width_height),
                context, R.drawable.place_holder);

        // Uses the circular placeholder, unlike the two menu configurations above, to match the
        // round player icon.
        ImageConfigs.BASE_ACTIVITY_PLAYER_ICON = new ImageConfiguration(false, true,
                (int) context.getResources().getDimension(R.dimen.home_player_inner_circle_width_height),
                (int) context.getResources().getDimension(R.dimen.home_player_inner_circle_width_height),
                context, R.drawable.place_holder_circle);

        // Server dependent ads
        ImageConfigs.AD = new ImageConfiguration(false, false,
                (int) context.getResources().getDimension(R.dimen.home_banner_server_width),
                (int) context.getResources().getDimension(R.dimen.home_banner_server_height),
                context, UiEngine.isCurrentLanguageRTL(context) ? R.drawable.home_banner_arabic : R.drawable.home_banner_english);

        // AD above is rebuilt on every call, but HOME_PAGE_BANNER is built only while null, so
        // later calls keep the first banner and the language it was chosen for.
        initImageConfigWithTheme(context);

        // The default applies only when no configuration was set earlier, so an earlier
        // setSystemConfiguration is kept; a later call replaces the default.
        if (configuration == null) {
            configuration = new Configuration(); // Default configuration
        }
    }

    // Theme Dependant Stuff go here
    private static void initImageConfigWithTheme(Context context) {

        if (ImageConfigs.HOME_PAGE_BANNER == null) {
            // getResIDFromAttrId returns 0 when the theme attribute has no resource, so the banner
            // is built only if the theme defines at least one of the two ad images. If only one
            // exists and the language picks the other, the id passed on is 0.
            if (getResIDFromAttrId(R.attr.app_ad_arabic, context) != 0 || getResIDFromAttrId(R.attr.app_ad_english, context) != 0) {
                ImageConfigs.HOME_PAGE_BANNER =
                        new ImageConfiguration(false, false, (int) context.getResources().getDimension(R.dimen.home_banner_server_width),
                                (int) context.getResources().getDimension(R.dimen.home_banner_server_height), context,
                                UiEngine.isCurrentLanguageRTL(context) ? getResIDFromAttrId(R.attr.app_ad_arabic, context) : getResIDFromAttrId(R.attr.app_ad_english, context));
            }
        }
    }

    /**
     * Only updates the icon: a null content leaves the view untouched, and otherwise the off or on
     * resource follows the favorite state UserManager currently holds.
     */
    public static void handleFavoriteButtonUI(Content currentContent,
                                              int resIdOff,
                                              int resIdOn,
                                              ImageView isfavImageView) {
        if (currentContent != null) {
            if (!UserManager.getInstance().isInFavoritePlaylist(currentContent)) {
                isfavImageView.setBackgroundResource(resIdOff);
            } else {
                isfavImageView.setBackgroundResource(resIdOn);
            }
        }
    }

    /**
     * Request ids handed to UpdatePlaylistOperation; the observer in handleFavoriteButtonClick
     * compares the returned id with them to pick the add or remove message.
     */
    private static final String REQUEST_ID_UPDATE_PLAYLIST_ADD_TO_FAVORITE = "add_content_to_fav";
    private static final String REQUEST_ID_UPDATE_PLAYLIST_REMOVE_FROM_FAVORITE = "remove_content_from_fav";

    /**
     * Flips the favorite state of currentContent: the icon is switched at once, before the server
     * answers, and an UpdatePlaylistOperation adds or removes the song in the user's favorite
     * playlist. The observer only shows toasts and does not touch the icon, so after a failure the
     * icon keeps the new state.
     */
    public static void handleFavoriteButtonClick(final Context context, int resIdOff, int resIdOn,
                                                 final Content currentContent, final ImageView addToFavoriteImageView) {
        // Only handleRequestFinished acts; updateStatus and requestCanceled are empty, so a
        // cancelled request shows nothing.
        RequestObserver favoriteOprerationHandler = new RequestObserver() {
            @Override
            public void updateStatus(Integer requestId, String message) {

            }

            @Override
            public void requestCanceled(Integer requestId, Throwable error) {

            }

            @Override
            public void handleRequestFinished(Object requestId, Throwable error, Object resulObject) {
                // A null error means success; any non-null error takes the failure branch,
                // whatever its type.
                if (error == null) {
                    if (requestId == REQUEST_ID_UPDATE_PLAYLIST_ADD_TO_FAVORITE) {
                        Toast.makeText(MazikaApplication.getContext(), MazikaApplication.getContext().getResources().
                                getString(R.string.song_added_to_favorite_playlist_msg), Toast.LENGTH_SHORT).show();
                    } else if (requestId == REQUEST_ID_UPDATE_PLAYLIST_REMOVE_FROM_FAVORITE) {
                        Toast.makeText(MazikaApplication.getContext(), MazikaApplication.getContext().getResources().
                                getString(R.string.song_removed_to_favorite_playlist_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Resources re = MazikaApplication.getContext().getResources();
                    if (requestId == REQUEST_ID_UPDATE_PLAYLIST_ADD_TO_FAVORITE) {

                        // The message joins separate localized strings with spaces: error_while,
                        // adding, the song name, to, the favorites title, a comma and
                        // try_again_later. A null song name would appear as the text null.
                        Toast.makeText(MazikaApplication.getContext(), re.getString(R.string.error_while) + " " + re.getString(R.string.adding) + " " + currentContent.getName() + " " + re.getString(R.string.to) + " "
                                + re.getString(R.string.menu_my_favorites) + re.getString(R.string.comma) + " " +

                                re.getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();

                    } else if (requestId == REQUEST_ID_UPDATE_PLAYLIST_REMOVE_FROM_FAVORITE) {
                        Toast.makeText(MazikaApplication.getContext(), re.getString(R.string.error_while) + " " + re.getString(R.string.removing) + " " + currentContent.getName() + " " + re.getString(R.string.from) + " "
                                + re.getString(R.string.menu_my_favorites) + re.getString(R.string.comma) + " " +

                                re.getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        };
        UpdatePlaylistOperation updateFavPlaylistOperation;
        // Must not be null, since getId is called on it without a check.
        final Playlist updatedFavoritePlaylist = UserManager.getInstance().getFavoritePlaylist();
        // The state is read before the change, so an item not yet in favorites is added and one
        // already there is removed.
        if (!UserManager.getInstance().isInFavoritePlaylist(currentContent)) {

            addToFavoriteImageView.setBackgroundResource(resIdOn);
            updateFavPlaylistOperation = new UpdatePlaylistOperation(
                    REQUEST_ID_UPDATE_PLAYLIST_ADD_TO_FAVORITE, true, context, updatedFavoritePlaylist.getId(), currentContent,
                    UpdatePlaylistOperation.UpdateOpeartion.ADD_SONG);

        } else {

            addToFavoriteImageView.setBackgroundResource(resIdOff);
            updateFavPlaylistOperation = new UpdatePlaylistOperation(
                    REQUEST_ID_UPDATE_PLAYLIST_REMOVE_FROM_FAVORITE, true, context, updatedFavoritePlaylist.getId(), currentContent,
                    UpdatePlaylistOperation.UpdateOpeartion.REMOVE_SONG);
        }
        // The observer is attached before execute, so it is in place however quickly the request
        // finishes.
        updateFavPlaylistOperation.addRequsetObserver(favoriteOprerationHandler);
        updateFavPlaylistOperation.execute();
    }

    /**
     * Asks for a new playlist name and, on OK, starts a CreatePlaylistOperation with the trimmed
     * name and no contents, which reports to the given observer under requestId. Names longer than
     * 31 characters open an error dialog instead and create nothing.
     */
    public static void createPlayListDialog(final Context context, final Integer requestId, final RequestObserver observer) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getResources().getString(R.string.msg_create_playlist_title));
        alert.setMessage(context.getResources().getString(R.string.msg_create_playlist_enter_name_msg));

        // Set an EditText view to get user input.
        final EditText editTextplaylistName = new EditText(context);
        alert.setView(editTextplaylistName);

        alert.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Length is checked on the untrimmed text, so spaces count toward the limit: 30
                // letters plus 2 trailing spaces (32) are refused even though the trimmed name
                // would have 30.
                if(editTextplaylistName.getText().toString().length() > 31){
                    AlertDialog.Builder a = new AlertDialog.Builder(context);
                    a.setTitle(context.getResources().getString(R.string.error));
                    a.setMessage(context.getResources().getString(R.string.playlist_name_exceed));

                    a.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = a.create();
                    alertDialog.show();

                } else if (editTextplaylistName.getText().toString().length() > 0) {
                    CreatePlaylistOperation createPlayListOperation =
                            new CreatePlaylistOperation(requestId, true, context, editTextplaylistName.getText().toString().trim(), null);
                    createPlayListOperation.addRequsetObserver(observer);
                    createPlayListOperation.execute();
                } else {
                    // Empty text normally can't reach here, because the text watcher disables OK
                    // while the field is empty.
                    dialog.cancel();
                }
            }
        });

        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // getButton needs the dialog fully created, which show() ensures, so the enabling logic
        // below comes after it.
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // disable create button until user enter some text
        editTextplaylistName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables OK for any non-empty text, spaces included.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state: the field begins empty, so OK starts disabled until the first
        // keystroke.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(editTextplaylistName.getText().toString().length() > 0);
    }

    /**
     * Turns the given dialog into a borderless, transparent loading view. requestWindowFeature
     * must come before setContentView, or Android throws, so the order of these calls must stay as
     * it is.
     */
    public static void showWaitingDialog(MazikaBaseActivity activity, Dialog waitingDialog) {
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LoadingView lv = new LoadingView(activity, LoadingView.LoadingColor.white);
        waitingDialog.setContentView(lv);
        waitingDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitingDialog.show();
    }

    /**
     * Asks for confirmation, then sends one SMS whose destination is the content's RBT code and
     * whose body is its RBT value. Any exception, including a NullPointerException if getValidRbt
     * returns null, ends in a fixed English toast; a successful send shows nothing.
     */
    public static void rbtClick(final Content content, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        builder.setMessage(context.getResources().getString(R.string.rbt_message));

        builder.setPositiveButton(context.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        try {

                            SmsManager smsManager = SmsManager.getDefault();
                            RBTInfo rbt = content.getValidRbt();

                            Logger.instance().v("RBT", "VaL: " + rbt.getRbtValue() + ", Code: " + rbt.getRbtCode(), false);

                            // No sent or delivery intents are given, so whether the message was
                            // actually delivered is never reported.
                            smsManager.sendTextMessage(rbt.getRbtCode(),
                                    null, rbt.getRbtValue(),
                                    null, null);
                        } catch (Exception e) {
                            Toast.makeText(context, "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();

                        }

                    }
                });

        builder.setNegativeButton(context.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * shareObject must implement Serializable; any other type fails the cast with
     * ClassCastException before the activity starts, while null passes the cast.
     */
    public static void shareButtonClick(Context context, Object shareObject) {
        Intent i = new Intent(context, SharingActivity.class);
        i.putExtra(SharingActivity.shareObjectString, (Serializable) shareObject);
        context.startActivity(i);
    }

    /**
     * Same flow as the three-argument version, but it passes contentsList to
     * CreatePlaylistOperation, and the name is neither trimmed nor limited to 31 characters.
     */
    public static void createPlayListDialog(final Context context, final Integer requestId, final RequestObserver observer, final List<Content> contentsList) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getResources().getString(R.string.msg_create_playlist_title));
        alert.setMessage(context.getResources().getString(R.string.msg_create_playlist_enter_name_msg));

        // Set an EditText view to get user input.
        final EditText editTextplaylistName = new EditText(context);
        alert.setView(editTextplaylistName);

        alert.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (editTextplaylistName.getText().toString().length() > 0) {
                    CreatePlaylistOperation createPlayListOperation =
                            new CreatePlaylistOperation(requestId, true, context, editTextplaylistName.getText().toString(), contentsList);
                    createPlayListOperation.addRequsetObserver(observer);
                    createPlayListOperation.execute();
                } else {
                    dialog.cancel();
                }
            }
        });

        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // disable create button until user enter some text
        editTextplaylistName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(editTextplaylistName.getText().toString().length() > 0);
    }

    /**
     * Decides right-to-left only from the configured language code: true only for ar, in any
     * letter case.
     */
    public static boolean isCurrentLanguageRTL(Context context) {
        return Engine.getAppConfiguration().getLanguage().equalsIgnoreCase("ar");
    }

    /**
     * Confirms a language change: yes restarts through doChangeLanguage(activity), and no only
     * dismisses the dialog.
     */
    public static void showLanguageChangeMessageAlert(final MazikaBaseActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);

        builder.setMessage(activity.getResources().getString(R.string.changeLanguageMsg));

        builder.setPositiveButton(activity.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                        doChangeLanguage(activity);
                    }
                });

        builder.setNegativeButton(activity.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Variant for a chosen language code: yes applies Lang and rebuilds UI resources, and no also
     * resets the menu's language spinner so it stops showing the rejected choice.
     */
    public static void showLanguageChangeMessageAlert(final MazikaBaseActivity activity, final String Lang) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);

        builder.setMessage(activity.getResources().getString(R.string.changeLanguageMsg));

        builder.setPositiveButton(activity.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                        doChangeLanguage(activity, Lang);
                    }
                });

        builder.setNegativeButton(activity.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Return the language spinner to what it was
                        MenuFragment.resetLanguageSpinner();
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Needs a configuration to be set, which initialize guarantees; a null ads type gives false.
     */
    public static boolean isInternalAdsEnabled() {
        return (UiEngine.getSystemConfiguration().getAdsType() != null && UiEngine.getSystemConfiguration().getAdsType().equals(Configuration.AdsType.INTERNAL_ADS));

    }

    /**
     * Stops playback first, switches the language, then starts the splash screen with CLEAR_TASK
     * and NEW_TASK, so the existing activities in the task are finished and the app starts over in
     * the new language.
     */
    public static void doChangeLanguage(MazikaBaseActivity activity) {
        System.gc();
        activity.getMediaPlayerService().stop();
        Engine.switchAppLanguage(activity);
        Intent i = new Intent(activity, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Unlike the one-argument version, this reruns initialize after switching, so typefaces and
     * image configurations are rebuilt for Lang before the splash screen starts.
     */
    public static void doChangeLanguage(MazikaBaseActivity activity, String Lang) {
        System.gc();
        activity.getMediaPlayerService().stop();
        Engine.switchAppLanguage(activity, Lang);
        // This force the UIEngine to use the language appropriate compunent
        UiEngine.initialize(activity);
        Intent i = new Intent(activity, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Needs a context whose theme defines the attributes used. Theme-based bitmaps load only while
     * null, so after a theme change they stay as they were until recycleAppBitmaps clears them;
     * the four drawable-based icons are decoded again on every call.
     */
    public static void initAppBitmaps(Context context) {

        initImageConfigWithTheme(context);

        if (Bitmaps.HOME_BACKGROUND == null) {
            Bitmaps.HOME_BACKGROUND = getBitmapFromAttrId(R.attr.home_background, context);
        }
        if (Bitmaps.APP_BACKGROUND == null) {
            Bitmaps.APP_BACKGROUND = getBitmapFromAttrId(R.attr.app_background, context);
        }

        Bitmaps.APP_ICON = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mazika_logo);

        Bitmaps.NOTIF_ICON_LARGE = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo_large_notif);

        Bitmaps.APP_ICON_SAMLL = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo_small);

        Bitmaps.PLACE_HOLDER = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.place_holder);

        if (Bitmaps.RATING_STAR_ON == null) {
            Bitmaps.RATING_STAR_ON = getBitmapFromAttrId(R.attr.app_star_selected, context);
        }
        if (Bitmaps.RATING_STAR_OFF == null) {
            Bitmaps.RATING_STAR_OFF = getBitmapFromAttrId(R.attr.app_star_unselected, context);
        }

    }

    /**
     * Recycles each bitmap only if it is non-null and not yet recycled, then nulls all eight
     * fields. Any view still drawing one of these bitmaps must stop using it first, because
     * drawing a recycled bitmap throws.
     */
    public static void recycleAppBitmaps() {

        if (Bitmaps.APP_BACKGROUND != null && !Bitmaps.APP_BACKGROUND.isRecycled()) {
            Bitmaps.APP_BACKGROUND.recycle();
        }
        if (Bitmaps.HOME_BACKGROUND != null && !Bitmaps.HOME_BACKGROUND.isRecycled()) {
            Bitmaps.HOME_BACKGROUND.recycle();
        }
        if (Bitmaps.APP_ICON != null && !Bitmaps.APP_ICON.isRecycled()) {
            Bitmaps.APP_ICON.recycle();
        }
        if (Bitmaps.NOTIF_ICON_LARGE != null && !Bitmaps.NOTIF_ICON_LARGE.isRecycled()) {
            Bitmaps.NOTIF_ICON_LARGE.recycle();
        }
        if (Bitmaps.APP_ICON_SAMLL != null && !Bitmaps.APP_ICON_SAMLL.isRecycled()) {
            Bitmaps.APP_ICON_SAMLL.recycle();
        }
        if (Bitmaps.PLACE_HOLDER != null && !Bitmaps.PLACE_HOLDER.isRecycled()) {
            Bitmaps.PLACE_HOLDER.recycle();
        }

        if (Bitmaps.RATING_STAR_ON != null && !Bitmaps.RATING_STAR_ON.isRecycled()) {
            Bitmaps.RATING_STAR_ON.recycle();
        }

        if (Bitmaps.RATING_STAR_OFF != null && !Bitmaps.RATING_STAR_OFF.isRecycled()) {
            Bitmaps.RATING_STAR_OFF.recycle();
        }


        // Nulling after recycling lets the null checks in initAppBitmaps reload the theme bitmaps
        // instead of handing out recycled ones.
        Bitmaps.APP_BACKGROUND = null;
        Bitmaps.HOME_BACKGROUND = null;
        Bitmaps.APP_ICON = null;
        Bitmaps.NOTIF_ICON_LARGE = null;
        Bitmaps.APP_ICON_SAMLL = null;
        Bitmaps.PLACE_HOLDER = null;
        Bitmaps.RATING_STAR_ON = null;
        Bitmaps.RATING_STAR_OFF = null;
    }

    /**
     * Resolves the theme attribute to a resource id, then tries to decode it as a bitmap file.
     * decodeResource returns null for resources that aren't bitmaps, such as XML drawables, and
     * the drawable is then rendered into a bitmap instead. If the attribute doesn't resolve, the
     * id stays 0, the drawable lookup throws and is caught, and the result is null.
     */
    public static Bitmap getBitmapFromAttrId(int attrID, Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrID, typedValue, true);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), typedValue.resourceId);
        // If it was null, try to use dravable
        if (bitmap == null) {
            try {
                //this way we still be able to use images instead of drawables
                bitmap = UiEngine.drawableToBitmap(context.getResources().getDrawable(typedValue.resourceId));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return bitmap;

    }

    /**
     * Returns a BitmapDrawable's own bitmap rather than a copy, so recycling the result also
     * affects the drawable. Other drawables are drawn into a new ARGB_8888 bitmap of their
     * intrinsic size, and one with no intrinsic size (-1, as for a plain color) makes createBitmap
     * throw IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, since a drawable's bounds start empty; here they
            // cover the whole canvas.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Returns 0 when the attribute is missing from the theme, because a new TypedValue starts with
     * resourceId 0, and callers such as initImageConfigWithTheme test for that. With resolveRefs
     * true, chained attribute references are followed to the final resource.
     */
    public static int getResIDFromAttrId(int attrID, Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrID, typedValue, true);
        return typedValue.resourceId;
    }
}
