/*
 * Shows a dialog listing backgrounds in a RecyclerView and passes each background choice to the
 * hosting activity. The activity becomes the listener when the fragment attaches, and attaching
 * throws if it does not implement BackgroundsListClickListener. The Cancel button and
 * closeBackgroundListDialog both close the dialog through the overridden dismiss. That dismiss
 * closes the stored AlertDialog directly.
 */
package com.dorridor.dubainight.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.utils.BackgroundsListAdapter;

public class BackgroundsListDialog extends DialogFragment implements BackgroundsListClickListener, BLR_CloseListener {

    private AlertDialog dialog;

    private BackgroundsListClickListener backgroundsListAdapterClickListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast runs only for Activity contexts; with any other context the listener is left
        // unset.
        if (context instanceof Activity) {
            Activity a = (Activity) context;

            try {
                backgroundsListAdapterClickListener = (BackgroundsListClickListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement BackgroundsListClickListener");
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Runs only before API 23, so on newer versions the assignment is left to the Context
        // overload above.
        if (Build.VERSION.SDK_INT < 23) {

            try {
                backgroundsListAdapterClickListener = (BackgroundsListClickListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement BackgroundsListClickListener");
            }
        }

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.WaitTheme);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_backgrounds_list, null);

        RecyclerView rv_backgrounds = v.findViewById(R.id.rv_backgrounds);
        rv_backgrounds.setHasFixedSize(true);
        rv_backgrounds.setLayoutManager(new LinearLayoutManager(getActivity()));

        rv_backgrounds.setAdapter(new BackgroundsListAdapter(getActivity()));

        builder.setTitle(R.string.prefs_background_title);
        builder.setView(v).setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Goes through the overridden dismiss below, not the fragment's own.
                dismiss();
            }
        });


        dialog = builder.create();
        // Taps outside the list do not close it, so a stray touch cannot drop the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }


    /**
     * Listener for callback when the user touches the background
     *
     * @param radioButton RadioButton
     * @param positionNew position in the recyclerView
     */
    public void chooseBackgroundFromList(RadioButton radioButton, final int positionNew) {
        // Hands the choice straight to the activity captured in onAttach; this class keeps no
        // selection of its own.
        backgroundsListAdapterClickListener.chooseBackgroundFromList(radioButton, positionNew);
    }


    /**
     * Callback for closing the dialog
     */
    @Override
    public void closeBackgroundListDialog() {
        // Routes to the overridden dismiss, so this callback and the Cancel button close the
        // dialog the same way.
        dismiss();
    }


    @Override
    public void dismiss() {
        // Uses the field set in onCreateDialog; before that method has run the field is null.
        dialog.dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
