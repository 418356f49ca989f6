/*
 * Collects dialog settings through chained setters and applies them to one AlertDialog only when
 * show() runs. The AlertDialog is created in the constructor, so each setter just records a value
 * and returns the builder for chaining. show() copies the icon, title, message, cancelable flag
 * and both buttons onto that dialog and shows it. It then recolors the two buttons and stretches
 * the window to full width. The resource-id setters resolve their text at once through the stored
 * context.
 */
package com.brivolix.client.jiaoyun.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.brivolix.client.jiaoyun.R;

public class AlertDialogBuilder {
    private Context context;
    private AlertDialog dialog;
    private Drawable icon = null;
    /**
     * Text fields default to empty strings, so an unset title, message or button label reaches the
     * dialog as empty text rather than null.
     */
    private String title = "";
    private String message = "";
    private String positiveText = "";
    private String negativeText = "";
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private boolean cancelable = true;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        // The dialog exists from construction on, so a second show() call reapplies the current
        // fields to this same instance.
        this.dialog = new AlertDialog.Builder(this.context).create();
    }

    public static AlertDialogBuilder create(Context context) {
        return new AlertDialogBuilder(context);
    }

    public AlertDialogBuilder setMessage(@StringRes int messageId) {
        // The text is resolved when the setter runs, not at show(); an unknown id fails here.
        this.message = this.context.getText(messageId).toString();
        return this;
    }

    public AlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public AlertDialogBuilder setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        dialog.setIcon(icon);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, positiveListener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, negativeListener);
        dialog.show();
        // AlertDialog builds its buttons only once it is shown, so recoloring must come after
        // dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.colorAlertBtn));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.colorAlertBtn));
        // The window attributes are set after showing: full width, with height wrapping the
        // content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public AlertDialogBuilder setPositiveText(@StringRes int textId) {
        this.positiveText = this.context.getText(textId).toString();
        return this;
    }

    public AlertDialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setNegativeText(@StringRes int textId) {
        this.negativeText = this.context.getText(textId).toString();
        return this;
    }
}
