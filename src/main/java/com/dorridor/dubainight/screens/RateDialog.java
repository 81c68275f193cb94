package com.dorridor.dubainight.screens;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.preferences.AppsPrefs;
import com.dorridor.dubainight.preferences.Constants;

/**
 * Lets the user pick stars. Confirming stores the rating and opens the app's store page; the
 * second button only closes the dialog. With no star picked the stored rating is 0, which reads
 * as not rated yet.
 */
public class RateDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.DialogTheme);

        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);
        final RatingBar ratingBar = v.findViewById(R.id.ratingBar);

        builder.setTitle(R.string.rate_title)
                .setView(v)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Context context = requireActivity();
                        AppsPrefs.setRating(context, ratingBar.getRating());
                        openStorePage(context);
                    }
                })
                .setNegativeButton(R.string.rate_later, null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void openStorePage(Context context) {
        // Falls back to the web store page when no market app is installed
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_MAIN_LINK + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GP_ADDITIONAL_LINK + context.getPackageName())));
        }
    }
}
