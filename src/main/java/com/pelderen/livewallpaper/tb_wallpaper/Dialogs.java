package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialogs of the main screen about applying the wallpaper.
 */
public class Dialogs {

    /**
     * The single OK button only closes the dialog.
     */
    public static void showApplySuccessfully(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_apply_successfully)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shown when back would leave the app before a wallpaper is applied: the user stays to apply
     * it, or leaves, which finishes the activity.
     */
    public static void showNotAppliedDialog(final Activity activity) {
        // Stay has no listener, so it only closes the dialog and the user remains on the screen.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_not_applied)
                .setPositiveButton(R.string.dialog_not_applied_stay, null)
                .setNegativeButton(R.string.dialog_not_applied_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving finishes the activity that showed the dialog.
                        activity.finish();
                    }
                })
                .show();
    }
}
