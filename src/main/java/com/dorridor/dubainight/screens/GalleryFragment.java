/*
 * Builds the gallery screen: a vertical list in which each row pairs two image resources, looked
 * up through Image.getImageSRC and shown by ImageAdapter.
 */
package com.dorridor.dubainight.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.preferences.Constants;
import com.dorridor.dubainight.utils.Image;
import com.dorridor.dubainight.utils.ImageAdapter;
import com.dorridor.dubainight.utils.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent the view is not attached here, and the root's layout parameters from
        // the XML are not applied.
        View v = inflater.inflate(R.layout.gallery, null);

        setUpListThemes(v);

        return v;
    }


    private void setUpListThemes(View v) {
        FragmentActivity context = requireActivity();

        RecyclerView rv_images = v.findViewById(R.id.rv_images);
        rv_images.setHasFixedSize(true);
        rv_images.setLayoutManager(new LinearLayoutManager(context));

        List<ImageItem> images = new ArrayList<>();

        // Row i takes images 2i and 2i+1. With NUM_LINES of 5 the rows hold indexes 0–1, 2–3 up to
        // 8–9, which is ten images in all.
        for (int i = 0; i < Constants.NUM_LINES; i++) {
            int imageIDLeft = Image.getImageSRC(context, i * 2);
            int imageIDRight = Image.getImageSRC(context, i * 2 + 1);

            ImageItem imageItem = new ImageItem(imageIDLeft, imageIDRight);
            images.add(imageItem);
        }

        rv_images.setAdapter(new ImageAdapter(context, images));
    }
}
