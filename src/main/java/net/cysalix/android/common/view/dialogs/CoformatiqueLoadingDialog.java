/*
 * Builds an alert dialog whose content is a horizontal row with a spinning loading view beside a
 * message text. The constructor stores the title and message and builds the views at once, so the
 * choice between setting a title and removing the title bar is made before the dialog is created,
 * as requestWindowFeature requires. setMessage changes the text later, and dismiss stops the
 * spinner's rotations after closing the window.
 */
package net.cysalix.android.common.view.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Loading Dialog with custom title and message
 */
public class CoformatiqueLoadingDialog extends AlertDialog {

    final private int BUTTON_MESSAGE_HEIGHT = 75;
    /**
     * Both paddings go through setPadding on all four sides and are therefore raw pixel values.
     */
    final private static int LOADING_VIEW_PADDING = 30;
    final private static int TEXTVIEW_MESSAGE_PADDING = 30;

    private String title;
    private String message;

    private CustomLoadingLayout loading;
    private LinearLayout mainLayout;
    private LinearLayout loadingMessageLayout;

    private TextView textviewTitle;
    private TextView textviewMessage;

    public CoformatiqueLoadingDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        initViews();
    }

    private void initViews() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // The same wrap-content params object is given to the row, the loading view and the
        // message text.
        LinearLayout.LayoutParams wrapcontentWrapcontentLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams fillparentFillparentLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Title
        if (title != null && !title.equals(""))
            setTitle(title);
        else
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Loading Message with Indicator
        loadingMessageLayout = new LinearLayout(getContext());
        // Horizontal orientation puts the spinner to the left of the text, and vertical centering
        // lines them up when their heights differ.
        loadingMessageLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingMessageLayout.setGravity(Gravity.CENTER_VERTICAL);
        loadingMessageLayout.setLayoutParams(wrapcontentWrapcontentLP);
        loadingMessageLayout.removeAllViews();

        // The loading view starts rotating in its own constructor, so it is already animating when
        // added to the row.
        loading = new CustomLoadingLayout(getContext());
        loading.setLayoutParams(wrapcontentWrapcontentLP);
        loading.setPadding(LOADING_VIEW_PADDING, LOADING_VIEW_PADDING, LOADING_VIEW_PADDING, LOADING_VIEW_PADDING);
        loadingMessageLayout.addView(loading);

        textviewMessage = new TextView(getContext());
        if (message == null || message.equals("")) {
            message = "loading...";
        }
        textviewMessage.setLayoutParams(wrapcontentWrapcontentLP);
        textviewMessage.setPadding(TEXTVIEW_MESSAGE_PADDING, TEXTVIEW_MESSAGE_PADDING, TEXTVIEW_MESSAGE_PADDING, TEXTVIEW_MESSAGE_PADDING);
        // At this point message is never null or empty, because a default text was substituted
        // just above.
        textviewMessage.setText(message);
        // TextView.setTextSize(float) reads 18 as scaled pixels, so it follows the user's font
        // size setting.
        textviewMessage.setTextSize(18);
        textviewMessage.setGravity(Gravity.CENTER);
        loadingMessageLayout.addView(textviewMessage);

        // The row becomes the dialog's whole custom content area.
        setView(loadingMessageLayout);

    }

    /**
     * Updates the message
     */
    public void setMessage(String message) {
        // Unlike the constructor, no default is substituted here, so a null or empty message is
        // shown as given.
        this.message = message;
        textviewMessage.setText(message);
    }

    /**
     * After dismissal of the dialog stops the animation
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the animations after dismissal keeps the two images from rotating once the
        // window is gone.
        if (loading != null) {
            loading.stopAnimation();
        }
    }
}
