/*
 * Shows the preview screen's share and set buttons and a banner ad, and hands both button taps to
 * the hosting activity through PWFListener. The host is cast to that interface when the fragment
 * attaches, so an Activity host that does not implement it makes attaching fail with a
 * ClassCastException. The banner size comes from integer resources, with the standard large banner
 * as the alternative.
 */
package com.dorridor.dubainight.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dorridor.dubainight.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PWFragment extends Fragment{

    private PWFListener pwfListener;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // A context that is not an Activity leaves pwfListener null; an Activity lacking
        // PWFListener fails here with a message naming it.
        if(context instanceof  Activity){
            final Activity activity = (Activity) context;
            try{
                pwfListener = (PWFListener) activity;
            }
            catch(ClassCastException ex){
                throw new ClassCastException(activity.toString() + " must implement PWFListener");
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // This deprecated overload repeats the cast only below API 23.
        if(Build.VERSION.SDK_INT < 23) {
            try{
                pwfListener = (PWFListener) activity;
            }
            catch(ClassCastException ex){
                throw new ClassCastException(activity.toString() + " must implement PWFListener");
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){

        final View v = inflater.inflate(R.layout.preview_fragment, null);

        final ImageButton btnShare = v.findViewById(R.id.btnShareImgPF);
        btnShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                // Taps call the host directly; pwfListener is set during attach, which comes
                // before onCreateView in the fragment lifecycle.
                pwfListener.shareImage();
            }
        });

        final ImageButton btnSet = v.findViewById(R.id.btnSetPF);
        btnSet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                pwfListener.setWallpaperActivity();
            }
        });

        setUpBanner(v);
        return v;
    }

    private void setUpBanner(View root){
        final RelativeLayout adContainer = root.findViewById(R.id.bannerPreview);
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        final AdView mAdView = new AdView(requireActivity());
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        int w = requireActivity().getResources().getInteger(R.integer.banner_2_width);
        // Only a width of exactly 500 selects the custom size, paired with banner_2_height; width
        // 500 and height H give AdSize(500, H), and any other width gives LARGE_BANNER.
        if(w == 500){
            mAdView.setAdSize(new AdSize(w,
                    requireActivity().getResources().getInteger(R.integer.banner_2_height)));
        }
        else{
            mAdView.setAdSize(AdSize.LARGE_BANNER);
        }
        adContainer.addView(mAdView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // Ad unit and size are both set before loadAd, which needs them.
        mAdView.loadAd(adRequest);
    }

}
