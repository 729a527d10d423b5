/*
 * The Builder collects a title, a message and up to two button texts with their listeners.
 * create() inflates dialog_style_layout, fills it in, and sets it as the content of a new dialog
 * that uses the Dialog style. The setters may be called in any order; create() uses only the
 * values present when it runs. Each create() call builds a fresh dialog from the same Builder
 * state, and showing that dialog is up to the caller.
 */
package com.brinedor.locker.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cm.security.smart.applock.R;

/**
 * Small dialog with a title, a message and up to two buttons, built through Builder. A button
 * whose text is null is hidden. Buttons only call their listener (with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE); the listener dismisses the dialog.
 */
public class CustomStyleDialog extends Dialog {

    public CustomStyleDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults to empty, so a title that is never set is hidden by create(). setTitle(null)
         * also hides it, because TextUtils.isEmpty accepts null.
         */
        private String title = "";
        private String message = "";
        /**
         * Stays null until setPositiveButton is called, which leaves the positive button hidden.
         * An empty string still shows a blank button.
         */
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomStyleDialog create() {
            final CustomStyleDialog dialog = new CustomStyleDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_style_layout, null);

            TextView titleView = (TextView) layout.findViewById(R.id.title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            ((TextView) layout.findViewById(R.id.message)).setText(message);

            // Both buttons are bound to the same dialog instance, so each listener receives the
            // dialog it is expected to dismiss.
            bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            return dialog;
        }

        private static void bindButton(final Dialog dialog, Button button, String text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click is ignored. The dialog is not dismissed here in
                    // either case.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
