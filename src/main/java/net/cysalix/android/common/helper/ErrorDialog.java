package net.cysalix.android.common.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talravia.mazika.android.R;

/**
 * A message dialog with an OK button.
 */
public class ErrorDialog {

    public static void showMessageDialog(String title, String message, Activity activity) {
        showMessageDialog(title, message, activity, null);
    }

    /**
     * A null title shows no title. onClose, when not null, runs once the dialog is gone (OK or
     * back). Nothing is shown for a finishing activity.
     */
    public static void showMessageDialog(String title, String message, Activity activity, final Runnable onClose) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        if (onClose != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onClose.run();
                }
            });
        }
        dialog.show();
    }
}
