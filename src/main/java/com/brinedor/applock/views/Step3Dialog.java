/*
 * Builds a custom dialog with two buttons from a fixed layout, using a builder. The caller first
 * stores button labels and click listeners on the `Builder`, then calls `create`, which reads
 * those values once and wires them onto the inflated buttons. Each button click calls the stored
 * `DialogInterface.OnClickListener` with the dialog and `BUTTON_POSITIVE` or `BUTTON_NEGATIVE`.
 * Nothing here dismisses the dialog, so a listener must do that itself.
 */
package com.brinedor.applock.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cm.security.smart.applock.R;

public class Step3Dialog extends Dialog {

    public Step3Dialog(Context context) {
        super(context);
    }

    public Step3Dialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // This only defers to `Dialog.show`.
        super.show();
    }


    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the positive button text and listener
         *
         */
        public Builder setPositiveButton(String positiveButton, DialogInterface.OnClickListener listener) {
            // `create` reads these values only when it runs, so setters called after `create` do
            // not change a dialog already built.
            this.positiveText = positiveButton;
            this.positiveListener = listener;

            return this;
        }

        /**
         * Set the negative button text and listener
         *
         */
        public Builder setNegativeButton(String negativeButton, DialogInterface.OnClickListener listener) {
            // Passing null text leaves the negative button's layout label in place and also skips
            // attaching the listener.
            this.negativeText = negativeButton;
            this.negativeListener = listener;

            return this;
        }


        /**
         * Create the custom dialog
         */
        public Step3Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Step3Dialog dialog = new Step3Dialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_step3_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The listener is wired only when text was also given; a listener set with null text
            // is never attached.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.btn_setNow)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.btn_setNow))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // `dialog` is final so this anonymous class can capture it,
                                    // and the same instance is returned to the caller.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }


            }

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.btn_notSet)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.btn_notSet))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
