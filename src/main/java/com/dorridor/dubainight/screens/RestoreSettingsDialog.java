/*
 * A modal yes/no dialog whose only effect is to call the host's agreeToRestoreSettings. The
 * listener comes from the host activity in onAttach, and only the OK button uses it. Taps outside
 * do not close the dialog, so it ends through a button or back.
 */
package com.dorridor.dubainight.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorridor.dubainight.R;

/**
 * Asks to confirm putting the settings back to their defaults. OK calls the host's
 * agreeToRestoreSettings, cancel only closes. The host activity must implement
 * RSDialogClickListener.
 */
public class RestoreSettingsDialog extends DialogFragment {

    /**
     * Taken from the host activity in onAttach and called only by the positive button.
     */
    private RSDialogClickListener rsDialogClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is cast; a host of the wrong type fails here with a message
        // that names it.
        if (context instanceof Activity) {
            Activity a = (Activity) context;

            try {
                rsDialogClickListener = (RSDialogClickListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement RSDialogClickListener");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);

        builder.setTitle(R.string.restore_title)
                .setMessage(R.string.restore_message)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The AlertDialog closes itself after this listener returns, so the host
                        // does not need to dismiss it.
                        rsDialogClickListener.agreeToRestoreSettings();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null);

        AlertDialog dialog = builder.create();
        // Only outside taps are ignored; the back key still cancels, like the negative button.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
