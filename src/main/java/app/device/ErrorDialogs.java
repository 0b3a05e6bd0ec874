package app.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import bg.brasano.rimex.tv.R;

/**
 * Static holder for at most one error dialog at a time; all state is shared across callers and
 * activities.
 */
public abstract class ErrorDialogs {

    private static String dialogTag = "";
    private static String dialogTitle = "";
    private static String dialogMessage = "";
    private static boolean dialogVisible = false;
    static AlertDialog activeDialog = null;

    public static void dismiss() {
        hideDialog(null);
    }

    /**
     * Dismisses the dialog, then clears the reference so a later show builds a new one; onComplete
     * runs even when nothing was shown.
     */
    public static void hideDialog(final Runnable onComplete) {

        if (ErrorDialogs.activeDialog != null) {
            ErrorDialogs.activeDialog.dismiss();
            ErrorDialogs.activeDialog = null;
        }
        ErrorDialogs.dialogVisible = false;

        if (onComplete != null) {
            onComplete.run();
        }
    }

    public static void showErrorDialog(final Activity context, final String tag, final String title,
            final String message,
            final Runnable onComplete, final Runnable onConfirm) {

        // Any open dialog is replaced: the old one is dismissed before a new one is built, so the
        // newest error always wins.
        if (ErrorDialogs.activeDialog != null && ErrorDialogs.dialogTag != null) {
            ErrorDialogs.dismiss();
        }

        // Only reached with a null reference, so a dialog is built here on every call after the
        // dismiss above.
        if (ErrorDialogs.activeDialog == null) {

            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            // Not cancelable, so the OK button is the only way out that runs onConfirm.
            alertBuilder.setCancelable(false);

            // The parent is used only for layout params and may be null when nothing has focus;
            // the view is not attached to it.
            final View myView = context.getLayoutInflater().inflate(R.layout.errordialog_layout,
                    (ViewGroup) context.getCurrentFocus(), false);

            ErrorDialogs.dialogTag = tag;
            ErrorDialogs.dialogTitle = title;
            ErrorDialogs.dialogMessage = message;

            final TextView titleView = myView.findViewById(R.id.alertTitle);
            if (null != titleView) {
                titleView.setText(title);
            }
            final TextView messageView = myView.findViewById(R.id.alertMsg);
            if (titleView != messageView) {
                messageView.setText(message);
            }

            final Button okButton = myView.findViewById(R.id.alertOKButton);
            if (null != okButton) {
                // Clearing the shared dialog before onConfirm lets onConfirm open a fresh dialog
                // without it being hidden straight away.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Dismiss the dialog
                        ErrorDialogs.dismiss();

                        if (onConfirm != null) {
                            onConfirm.run();
                        }

                    }
                });
            }

            alertBuilder.setView(myView);
            ErrorDialogs.activeDialog = alertBuilder.create();
            ErrorDialogs.activeDialog.show();
            dialogVisible = true;

        }

        // Runs right after show, not after the user closes the dialog.
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
