/*
 * Shows one selectable row for each name in the backgrounds string array, and checks the row whose
 * index matches the saved "prefs_background" value. The constructor reads the names once and
 * requires the context to implement BackgroundsListClickListener. Each bind reads the preference
 * again, so rebinding after the stored value changes moves the check mark. A tap on either the row
 * layout or its radio button is passed to the listener with that radio button and the row index;
 * the adapter never writes the preference itself.
 */
package com.dorridor.dubainight.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.screens.BackgroundsListClickListener;

public class BackgroundsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private String[] backgroundsList;
    private BackgroundsListClickListener backgroundsListAdapterClickListener;

    public BackgroundsListAdapter(Context context) {
        mContext = context;
        backgroundsList = context.getResources().getStringArray(R.array.backgrounds);

        try {
            // The cast runs at construction, so a context without the callback fails at once
            // rather than on the first tap; the rethrown exception names the context.
            backgroundsListAdapterClickListener = (BackgroundsListClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BackgroundsListClickListener");
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backgrounds_list_row, parent, false);
        return new BackgroundsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVH(holder, position);
    }

    @Override
    public int getItemCount() {
        return backgroundsList.length;
    }


    private void bindVH(RecyclerView.ViewHolder holder1, final int position) {
        final BackgroundsViewHolder holder = (BackgroundsViewHolder) holder1;

        // display text
        holder.txtNameBLR.setText(backgroundsList[position]);

        // choose current background
        SharedPreferences prefs = mContext.getSharedPreferences("LiveWallpaperPrefs", Context.MODE_PRIVATE);
        // The value is stored as a string and parsed here; with nothing saved, the "0" default
        // checks the first row, and a non-numeric stored value throws NumberFormatException.
        int currentBackground = Integer.valueOf(prefs.getString("prefs_background", "0"));
        // Example: a stored "2" checks only position 2. Every other row is unchecked explicitly,
        // because a recycled holder keeps its previous checked state.
        holder.radioButtonBLR.setChecked(currentBackground == position);

        // click RelativeLayout
        holder.rLayBLR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both click targets send the same call, so tapping the text area acts like
                // tapping the radio button; the position is the one captured when this row was
                // bound.
                backgroundsListAdapterClickListener.chooseBackgroundFromList(holder.radioButtonBLR, position);
            }
        });

        // click radio button
        holder.radioButtonBLR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundsListAdapterClickListener.chooseBackgroundFromList(holder.radioButtonBLR, position);
            }
        });

    }

    /**
     * Looks up the row's three views once per inflated layout so that binds can reuse them.
     */
    public static class BackgroundsViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rLayBLR;
        RadioButton radioButtonBLR;
        TextView txtNameBLR;

        BackgroundsViewHolder(View v) {
            super(v);
            rLayBLR = v.findViewById(R.id.rLayBLR);
            radioButtonBLR = v.findViewById(R.id.radioBtnBLR);
            txtNameBLR = v.findViewById(R.id.txtNameBLR);
        }
    }
}
