/*
 * Builds and shows a small alert dialog with an optional title, a message and up to two buttons.
 * Builder setters record choices in a private AlertParams object. show() then creates the dialog
 * and fills its content view from those settings before showing it. The inflated layout is
 * expected to hold TextViews under the framework ids title, message, closeButton and button1.
 * Button clicks read their listener from the builder's params when clicked, so the builder stays
 * tied to every dialog it has shown.
 */
package com.selsaza.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selsaza.core.R;

public class _AlertDialog extends Dialog {

    /**
     * Builder.create always uses this constructor, so dialogs built through the Builder get the
     * lib_dialog_NoTitle theme.
     */
    protected _AlertDialog(Context context) {
        super(context, R.style.lib_dialog_NoTitle);
    }

    protected _AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Plain holder filled by the Builder and read only in fillContentView. Null texts and zero
     * colours mean the value was not set.
     */
    private static class AlertParams {
        CharSequence mTitle;
        CharSequence mMessage;
        CharSequence okButton;
        CharSequence cancelButton;
        DialogInterface.OnClickListener okListener;
        DialogInterface.OnClickListener cancelListener;
        DialogInterface.OnCancelListener mOnCancelListener;
        DialogInterface.OnDismissListener mOnDismissListener;
        /**
         * A colour of 0 is treated as unset and leaves the layout's own colour, so a fully
         * transparent colour (0x00000000) cannot be applied.
         */
        int titleTextColor;
        int messageTextColor;
        int okTextColor;
        int cancelTextColor;
        int gravity = Gravity.LEFT;//消息文字默认左对齐
        boolean mCancelable = true;
        Context mContext;
    }

    public static class Builder {

        /**
         * Shared by every dialog this builder shows, because click handlers read the listeners
         * from it at click time.
         */
        private AlertParams params;

        public Builder(Context context) {
            this.params = new AlertParams();
            this.params.mContext = context;
        }

        /**
         * 点击Back可以dismiss，默认true
         */
        public Builder setCancelable(boolean cancelable) {
            this.params.mCancelable = cancelable;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.params.mMessage = message;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.params.mTitle = title;
            return this;
        }

        /**
         * With a listener, a click calls it with BUTTON_POSITIVE and does not dismiss the dialog,
         * so the listener must call dismiss itself if needed.
         */
        public Builder setOkButton(CharSequence okText, OnClickListener okListener) {
            this.params.okButton = okText;
            this.params.okListener = okListener;
            return this;
        }

        /**
         * Sets only the text and keeps any listener set earlier. With no listener, a click just
         * dismisses the dialog.
         */
        public Builder setOkButton(CharSequence okText) {
            this.params.okButton = okText;
            return this;
        }

        public Builder setCancelButton(CharSequence cText, OnClickListener cListener) {
            this.params.cancelButton = cText;
            this.params.cancelListener = cListener;
            return this;
        }

        public Builder setCancelButton(CharSequence cText) {
            this.params.cancelButton = cText;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener cancelListener) {
            this.params.mOnCancelListener = cancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener dismissListener) {
            this.params.mOnDismissListener = dismissListener;
            return this;
        }

        public Builder setTitleTextColor(int color) {
            this.params.titleTextColor = color;
            return this;
        }

        public Builder setMessageTextColor(int color) {
            this.params.messageTextColor = color;
            return this;
        }

        public Builder setMessageTextGravy(int gravity) {
            this.params.gravity = gravity;
            return this;
        }

        public Builder setOkTextColor(int color) {
            this.params.okTextColor = color;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            this.params.cancelTextColor = color;
            return this;
        }

        /**
         * Each call builds a new dialog from the current params.
         */
        public _AlertDialog show() {
            _AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private _AlertDialog create() {
            final _AlertDialog dialog = new _AlertDialog(params.mContext);
            fillContentView(dialog);
            return dialog;
        }

        private void fillContentView(final _AlertDialog dialog) {
            // Inflated with no parent, so the root view's layout parameters come from
            // setContentView rather than from a container.
            View view = LayoutInflater.from(params.mContext).inflate(R.layout.lib_dialog_alert, null, false);
            // A null title hides the title view. An empty string keeps it visible but blank.
            if (params.mTitle != null) {
                ((TextView) view.findViewById(android.R.id.title)).setText(params.mTitle);
                if (params.titleTextColor != 0) {
                    ((TextView) view.findViewById(android.R.id.title)).setTextColor(params.titleTextColor);
                }
            } else {
                view.findViewById(android.R.id.title).setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(android.R.id.message)).setText(params.mMessage);
            // Unlike the title, the message view is never hidden, even when no message was set.
            if (params.messageTextColor != 0) {
                ((TextView) view.findViewById(android.R.id.message)).setTextColor(params.messageTextColor);
            }
            ((TextView) view.findViewById(android.R.id.message)).setGravity(params.gravity);
            // A null button text removes the button from the layout (GONE). Any text, even empty,
            // shows it.
            if (params.cancelButton != null) {
                ((TextView) view.findViewById(android.R.id.closeButton)).setText(params.cancelButton);
                if (params.cancelListener != null) {
                    view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener is read from params now, not when the dialog was built,
                            // so a later setCancelButton call on the same builder changes what
                            // this button does.
                            params.cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {
                    // Without a listener, the cancel button only dismisses, so the dialog's
                    // OnCancelListener is not called but its OnDismissListener is.
                    view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                view.findViewById(android.R.id.closeButton).setVisibility(View.GONE);
            }
            // The colour is applied even when the button is hidden.
            if (params.cancelTextColor != 0) {
                ((TextView) view.findViewById(android.R.id.closeButton)).setTextColor(params.cancelTextColor);
            }
            if (params.okButton != null) {
                ((TextView) view.findViewById(android.R.id.button1)).setText(params.okButton);
                if (params.okListener != null) {
                    view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the dialog itself as the DialogInterface, so the listener can
                            // dismiss it.
                            params.okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                } else {
                    view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                view.findViewById(android.R.id.button1).setVisibility(View.GONE);
            }
            if (params.okTextColor != 0) {
                ((TextView) view.findViewById(android.R.id.button1)).setTextColor(params.okTextColor);
            }
            // The content view is set before the cancel settings and listeners, and all of them
            // are applied before show() runs.
            dialog.setContentView(view);
            dialog.setCancelable(this.params.mCancelable);
            // Touching outside the dialog cancels it only when it is cancelable. When it is not,
            // the outside-touch setting is left at the theme's default.
            if (this.params.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Setting null here just removes the listener, so leaving these unset in the builder
            // is allowed.
            dialog.setOnCancelListener(this.params.mOnCancelListener);
            dialog.setOnDismissListener(this.params.mOnDismissListener);
        }
    }

}
