/*
 * Shows a grid of square thumbnails, two per row, where each row is one ImageItem holding a left
 * and a right drawable id. The constructor stores the screen width in a static field, and the view
 * holder reads it to size each image to half that width, so a holder must not be created before an
 * adapter is constructed. Glide loads each id center-cropped. A tap reports the row position and
 * the side (0 for left, 1 for right) to the context, which must implement ImageClickListener.
 */
package com.dorridor.dubainight.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.screens.ImageClickListener;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Static so the static nested holder can read it; all instances share it, and the last adapter
     * constructed sets the value.
     */
    private static int width;
    private List<ImageItem> listImgSRC;
    private ImageClickListener imgClickListener;

    /**
     * Constructor
     *
     * @param mContext:      the activity (via context) will be attached to the view
     * @param listImgSRC: the list of image's id
     */
    public ImageAdapter(Context mContext, List<ImageItem> listImgSRC) {
        this.mContext = mContext;
        this.listImgSRC = listImgSRC;
        // Example: a screen 1080 px wide gives images of 540 by 540 px.
        width = mContext.getResources().getDisplayMetrics().widthPixels;

        try {
            // The cast runs at construction, so a context without ImageClickListener fails here
            // with a message naming it.
            imgClickListener = (ImageClickListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement ImageClickListener");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imgs_layout, parent, false);
        return new ImagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setUpTypeImage(holder, position);
    }

    @Override
    public int getItemCount() {
        return listImgSRC.size();
    }

    /**
     * Each bind sets both images and both listeners again, replacing what the recycled holder
     * showed for its previous position.
     */
    private void setUpTypeImage(RecyclerView.ViewHolder holder, final int position) {
        ImagesViewHolder imagesViewHolder = (ImagesViewHolder) holder;

        // centerCrop fills the square view and crops whatever part of a non-square image does not
        // fit.
        Glide.with(mContext).load(listImgSRC.get(position).imgLeftSRC)
                .centerCrop()
                .into(imagesViewHolder.imgLeft);
        imagesViewHolder.imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // left panel of the row: side index 0
                imgClickListener.imageClickListener(position, 0);
            }
        });

        Glide.with(mContext).load(listImgSRC.get(position).imgRightSRC)
                .centerCrop()
                .into(imagesViewHolder.imgRight);
        imagesViewHolder.imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // right panel of the row: side index 1
                imgClickListener.imageClickListener(position, 1);
            }
        });
    }

    public static class ImagesViewHolder extends RecyclerView.ViewHolder {
        ImageView imgLeft, imgRight;

        ImagesViewHolder(View v) {
            super(v);
            imgLeft = v.findViewById(R.id.imgLeft);
            // Integer division: on a 1081 px wide screen each image is 540 px, so 1 px is left
            // over.
            imgLeft.getLayoutParams().width = width / 2;
            imgLeft.getLayoutParams().height = width / 2;

            imgRight = v.findViewById(R.id.imgRight);
            imgRight.getLayoutParams().width = width / 2;
            imgRight.getLayoutParams().height = width / 2;
        }
    }
}
