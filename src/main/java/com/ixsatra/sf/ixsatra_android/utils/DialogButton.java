/*
 * Bundles one button's slot on the dialog, its string resource title and its click listener, so
 * that DialogFactory.createDialogWithActions can place each button on an AlertDialog builder.
 */
package com.ixsatra.sf.ixsatra_android.utils;

import android.content.DialogInterface;
import android.support.annotation.StringRes;

public class DialogButton {

    public enum Button {
        NEUTRAL,
        POSITIVE,
        NEGATIVE
    }

    Button position;
    int title;
    DialogInterface.OnClickListener listener;

    public DialogButton(Button position, @StringRes int title, DialogInterface.OnClickListener listener) {
        this.position = position;
        this.title = title;
        this.listener = listener;
    }
}
