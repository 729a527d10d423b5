/*
 * For each of its two buttons the Builder records an int code and a listener. showDialog()
 * inflates dialog_five_rate, binds btn_later and btn_rate, sets the layout on a new Dialog-styled
 * dialog and shows it at once. Both buttons are always bound, so each one closes the dialog even
 * when no listener was given.
 */
package com.brinedor.locker.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import cm.security.smart.applock.R;

/**
 * "Rate five stars" dialog with a Later and a Rate button. A click closes the dialog, then calls
 * the button's listener with the int given when the button was set.
 */
public class FiveRateDialog extends Dialog {

    public FiveRateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays 0 when setLaterButton is never called. The code reaches the listener unchanged as
         * its which argument.
         */
        private int laterWhich;
        private int rateWhich;
        private DialogInterface.OnClickListener laterListener;
        private DialogInterface.OnClickListener rateListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLaterButton(int which, DialogInterface.OnClickListener listener) {
            this.laterWhich = which;
            this.laterListener = listener;
            return this;
        }

        public Builder setRateButton(int which, DialogInterface.OnClickListener listener) {
            this.rateWhich = which;
            this.rateListener = listener;
            return this;
        }

        /**
         * Creates the dialog, shows it and returns it.
         */
        public FiveRateDialog showDialog() {
            final FiveRateDialog dialog = new FiveRateDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_five_rate, null);
            bind(dialog, layout.findViewById(R.id.btn_later), laterListener, laterWhich);
            bind(dialog, layout.findViewById(R.id.btn_rate), rateListener, rateWhich);
            dialog.setContentView(layout);
            // Unlike CustomStyleDialog.Builder.create, nothing is left for the caller to show.
            dialog.show();
            return dialog;
        }

        private static void bind(final Dialog dialog, View button,
                                 final DialogInterface.OnClickListener listener, final int which) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the dialog is already closing when the listener runs,
                    // and a null listener still closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
