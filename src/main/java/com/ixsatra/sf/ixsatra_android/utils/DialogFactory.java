/*
 * Builds AlertDialogs that cannot be cancelled. One kind shows a title, an optional message and a
 * single OK button. The other kind places caller-supplied DialogButtons into the neutral, positive
 * or negative slots. Each resource-id overload resolves its strings through the Context and
 * delegates to the String version, so builder setup lives in one place.
 */
package com.ixsatra.sf.ixsatra_android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.ixsatra.sf.ixsatra_android.R;

public class DialogFactory {

    public static AlertDialog createSimpleOkErrorDialog(Context context,
                                                        String title,
                                                        @Nullable String message) {
        // A null listener on the OK button still closes the dialog, because AlertDialog buttons
        // dismiss it after a click.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle(title)
                .setPositiveButton(R.string.dialog_action_ok, null);
        if (message != null) {
            alertDialog.setMessage(message);
        }
        // Back presses and outside touches no longer dismiss the dialog, so it closes only through
        // a button.
        alertDialog.setCancelable(false);
        return alertDialog.create();
    }

    public static AlertDialog createSimpleOkErrorDialog(Context context,
                                                        @StringRes int titleResource,
                                                        @StringRes int messageResource) {
        // getString never yields null, so this overload always shows a message, and an unknown
        // resource id throws Resources.NotFoundException.
        return createSimpleOkErrorDialog(
                context,
                context.getString(titleResource),
                context.getString(messageResource)
        );
    }

    public static AlertDialog createDialogWithActions(Context context,
                                            String title,
                                            @Nullable String message,
                                            DialogButton... buttons) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(title);
        if (message != null) {
            alertDialog.setMessage(message);
        }

        // Each element must be non-null. Builder setters replace earlier values, so if two buttons
        // share a slot, the later one in the array wins.
        for (DialogButton button : buttons) {
            switch (button.position) {
                case NEUTRAL:
                    alertDialog.setNeutralButton(button.title, button.listener);
                    break;
                case POSITIVE:
                    alertDialog.setPositiveButton(button.title, button.listener);
                    break;
                case NEGATIVE:
                    alertDialog.setNegativeButton(button.title, button.listener);
            }
        }
        alertDialog.setCancelable(false);
        return alertDialog.create();
    }

    public static AlertDialog createDialogWithActions(Context context,
                                                      @StringRes int title,
                                                      @StringRes int message,
                                                      DialogButton... buttons) {
        return createDialogWithActions(context,
                context.getString(title),
                context.getString(message), buttons);
    }
}
