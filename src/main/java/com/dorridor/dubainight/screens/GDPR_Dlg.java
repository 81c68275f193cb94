/*
 * Shows a consent-withdrawal dialog that cannot be cancelled and reports the OK tap to the hosting
 * activity through GDPR_DlgListener. The activity becomes the listener on attach, and attaching
 * throws if it does not implement that interface. Tapping the checkbox row toggles the box and
 * sets whether OK is enabled. The dialog text is made link-tappable.
 */
package com.dorridor.dubainight.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.dorridor.dubainight.R;

public class GDPR_Dlg extends DialogFragment {

    private AlertDialog dialog;

    private GDPR_DlgListener gdpr_dlgListener;


    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity a = (Activity) context;

            try {
                gdpr_dlgListener = (GDPR_DlgListener) a;
            } catch (ClassCastException e) {
                // The rethrown exception carries only the activity's toString as its message.
                throw new ClassCastException(a.toString());
            }

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Runs only before API 23; on newer versions the Context overload above sets the listener.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                gdpr_dlgListener = (GDPR_DlgListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString());
            }
        }


    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        Resources res = inflater.getContext().getResources();

        // The title is the app name followed by the dialog title, joined by a space.
        String title = res.getString(R.string.app_name) + " " + res.getString(R.string.text_dialog_gdpr_title);

        builder.setTitle(title);

        View v = inflater.inflate(R.layout.dialog_gdpr, null);

        TextView txtGDPR = v.findViewById(R.id.txtGDPR);
        // Without LinkMovementMethod, links in the text would show but not respond to taps.
        txtGDPR.setMovementMethod(LinkMovementMethod.getInstance());


        Button btnOk = v.findViewById(R.id.button_ok_withdraw_consent);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is told first, then the dialog is closed through the fragment's
                // onDismiss with the stored dialog.
                gdpr_dlgListener.withdrawClickBtnOk();

                onDismiss(dialog);
            }
        });


        AppCompatCheckBox gdprCheckBox = v.findViewById(R.id.view_check_box_withdraw_consent);
        View container = v.findViewById(R.id.container_check_box_withdraw_consent);

        // Handles taps on the whole row container. Each tap flips the checkbox and sets OK's
        // enabled state to the new checked state. Example: unchecked becomes checked with OK
        // enabled, and a second tap unchecks it and disables OK.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gdprCheckBox.isChecked()) {
                    btnOk.setEnabled(false);
                    gdprCheckBox.setChecked(false);
                } else {
                    btnOk.setEnabled(true);
                    gdprCheckBox.setChecked(true);
                }
            }
        });


        builder.setView(v);

        dialog = builder.create();
        // With this and setCancelable in onStart, neither an outside tap nor Back closes the
        // dialog, so OK is the only control in it that does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart, once the dialog exists, so the dialog's cancelable state is
        // false while it is shown.
        dialog.setCancelable(false);
    }


    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
