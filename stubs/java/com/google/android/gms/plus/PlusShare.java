/*
 * Stand-in for PlusShare of Google Play services (play-services-plus), which no registry reached
 * here serves. Its Builder gives a plain ACTION_SEND share intent of the given type whose
 * EXTRA_TEXT is the text followed by the content URL; no Google+ app is involved.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private String texto = "";
        private Uri url;

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            texto = text == null ? "" : text.toString();
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            url = uri;
            return this;
        }

        public Intent getIntent() {
            String extra = texto;
            if (url != null) {
                extra = extra.isEmpty() ? url.toString() : extra + " " + url;
            }
            intent.putExtra(Intent.EXTRA_TEXT, extra);
            return intent;
        }
    }
}
