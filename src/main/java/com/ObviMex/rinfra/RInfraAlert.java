/*
 * Shows titled dialogs with one OK button on the activity given at construction. Every public
 * method goes through showAlert, which builds and shows the dialog in one step. Warnings and
 * notices pass no listener, so OK only dismisses. noticeAlertWithFinish passes a listener that
 * finishes that same activity.
 */
package com.ObviMex.rinfra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ObviMex.R;

/**
 * Warning and notice dialogs of an RInfra screen, each with an OK button.
 */
public class RInfraAlert {
    /**
     * The dialog's owner and the screen that noticeAlertWithFinish closes. The builder only reads
     * it when a dialog is shown, so a caller may create this object in a field initializer before
     * onCreate.
     */
    private Activity mActivity;

    public RInfraAlert(Activity activity) {
        mActivity = activity;
    }

    public void warningAlert(String msg) {
        showAlert(R.string.rinfra_warning, msg, null);
    }

    public void noticeAlert(String msg) {
        showAlert(R.string.rinfra_notice, msg, null);
    }

    /**
     * OK also finishes the activity.
     */
    public void noticeAlertWithFinish(String msg) {
        showAlert(R.string.rinfra_notice, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mActivity.finish();
            }
        });
    }

    /**
     * When ok is null, the OK button only closes the dialog.
     */
    private void showAlert(int title, String msg, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, ok)
                .show();
    }
}
