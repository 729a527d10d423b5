/*
 * Builds a dialog from a fixed large layout with the Dialog style. The Builder collects a message,
 * button labels and listeners, and nothing is inflated until create(). create() hides the title
 * when it is empty, hides each button whose text was never set, and wires button clicks to the
 * stored listeners, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.brinedor.applock.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cm.security.smart.applock.R;

public class CustomStyleBigDialog extends Dialog {


    public CustomStyleBigDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomStyleBigDialog(Context context) {
        super(context);
    }

    /**
     * Each setter stores its value and returns the builder so calls can be chained; one builder
     * can call create() more than once, and each call makes a new dialog.
     */
    public static class Builder {
        private Context context;
        private String title = "";
        private String message = "";
        private String positiveText;
        private String negativeText;
        private int titleColor = Color.BLACK; // default

        private View customView;

        /**
         * These receive the dialog made by create(), not the builder.
         */
        private android.content.DialogInterface.OnClickListener positiveListener;
        private android.content.DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }



        /**
         * A null label hides the button. A label with a null listener shows the button, but this
         * code attaches no click handler to it.
         */
        public Builder setPositiveButton(String positiveText,
                                         android.content.DialogInterface.OnClickListener listener) {

            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }



        /**
         * The title field starts empty and no setter for it is shown, so create() hides the title
         * view unless the field holds text.
         */
        public CustomStyleBigDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomStyleBigDialog dialog = new CustomStyleBigDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_big_style_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (title.equals("")){
                ((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
            }
            else {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
                ((TextView) layout.findViewById(R.id.title)).setVisibility(View.VISIBLE);
            }

            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);

                // The click handler only calls the listener and never dismisses the dialog, so the
                // listener must close it if needed.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            android.content.DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);

                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            android.content.DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // The message defaults to an empty string, so the message view is cleared unless a
            // null message was passed, which leaves the layout's own text.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }


}
