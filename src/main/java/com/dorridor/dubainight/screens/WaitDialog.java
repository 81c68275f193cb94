/*
 * A dialog fragment that shows the dialog_wait layout in an AlertDialog themed WaitTheme;
 * ShareImageTask shows it while a share is prepared and closes it afterwards.
 */
package com.dorridor.dubainight.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorridor.dubainight.R;

public class WaitDialog extends DialogFragment {

    private AlertDialog dialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.WaitTheme);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_wait, null);
        builder.setView(view);

        dialog = builder.create();

        // Touches outside do not close it, but the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    @Override
    public void dismiss() {
        // Closes the stored AlertDialog instead of calling super.dismiss(); dialog is null until
        // onCreateDialog has run.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

}
