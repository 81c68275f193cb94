/*
 * Shows the credits text in a dialog with tappable links and a single OK button that closes it.
 * Taps outside the dialog do not close it.
 */
package com.dorridor.dubainight.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorridor.dubainight.R;

public class LicenceDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Resources come from the inflater's context, which belongs to the host activity, so the
        // strings follow its configuration.
        Resources res = inflater.getContext().getResources();

        String title = res.getString(R.string.prefs_credentials);

        builder.setTitle(title);

        View v = inflater.inflate(R.layout.dialog_licence, null);
        TextView txtLicence = v.findViewById(R.id.txtLicence);
        // Without LinkMovementMethod, links in the licence text would display but not respond to
        // taps.
        txtLicence.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(v)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes through the fragment's onDismiss with the clicked dialog rather
                        // than calling dismiss.
                        onDismiss(dialog);
                    }
                });

        AlertDialog dialog = builder.create();
        // Only outside taps are blocked; the dialog stays cancelable, so Back can still close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }


    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Passes straight to the superclass and adds no behavior, as does onCancel below.
        super.onDismiss(dialog);
    }


    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
