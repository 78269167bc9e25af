/*
 * Builds the app's alert, input and progress dialogs and turns their buttons into listener calls.
 * The two simpler input methods fall through to showSuggestInputDialog, with a text input type and
 * no suggestion respectively. There, the positive and neutral buttons get their handlers only
 * after show. As a result, a failed validate leaves the dialog open, and the suggestion button
 * fills the field without closing it.
 */
package app.cards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

public class Dialogs {

    /**
     * onCancel follows both the negative button and the back key; onInput follows only a value
     * that passed validate.
     */
    public interface OnInputListener {
        void onInput(String value);

        void onCancel();

        /**
         * A value that fails keeps the dialog open.
         */
        boolean validate(String str);
    }

    /**
     * onDismiss is called for every way the dialog closes, so it also follows onConfirm or
     * onCancel.
     */
    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();

        void onDismiss();
    }

    public static void showInputDialog(Context context, String title, String message, String hint,
                                       String positive, String negative, String value, OnInputListener listener) {
        showInputTypeDialog(context, title, message, hint, positive, negative, value, InputType.TYPE_CLASS_TEXT, listener);
    }

    public static void showInputTypeDialog(Context context, String title, String message, String hint,
                                           String positive, String negative, String value, int inputType,
                                           OnInputListener listener) {
        showSuggestInputDialog(context, title, message, hint, positive, negative, value, null, inputType, listener);
    }

    /**
     * An input dialog that also offers the suggestion, when there is one, on a button that fills
     * the field with it.
     */
    public static void showSuggestInputDialog(Context context, String title, String message, String hint,
                                              String positive, String negative, String value, String suggestion,
                                              int inputType, OnInputListener listener) {
        EditText input = new EditText(context);
        input.setInputType(inputType);
        input.setHint(hint);
        input.setText(value);

        // The negative button and a cancel each call listener.onCancel once, because clicking the
        // negative button dismisses the dialog rather than cancelling it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel());
        if (!TextUtils.isEmpty(suggestion)) {
            // This button is also added with a null listener and given its handler after show, so
            // pressing it keeps the dialog open.
            builder.setNeutralButton(suggestion, null);
        }
        AlertDialog dialog = builder.show();

        // Set after show, so that a click does not close the dialog before the value is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = input.getText().toString();
            if (listener.validate(text)) {
                // The dialog is closed before onInput runs.
                dialog.dismiss();
                listener.onInput(text);
            }
        });
        if (!TextUtils.isEmpty(suggestion)) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> input.setText(suggestion));
        }
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive,
                                         String negative, OnConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(negative, (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .setOnDismissListener(dialog -> listener.onDismiss())
                .show();
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message,
                                                    boolean indeterminate, boolean cancelable) {
        // The caller keeps the returned dialog and has to dismiss it; with cancelable true, the
        // back key also closes it.
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }
}
