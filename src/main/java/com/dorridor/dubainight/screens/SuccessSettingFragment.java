/*
 * Inflates a layout and fills its bannerSuccess container with an AdMob banner created in code,
 * then loads an ad request. The banner is sized from the banner_2 integer resources when the width
 * is 500 and as a medium rectangle otherwise.
 */
package com.dorridor.dubainight.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dorridor.dubainight.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SuccessSettingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.success_setting_fragment, null);
		
		setUpBanner(rootView);
		
		return rootView;
	}

	private void setUpBanner(View rootView) {

		final RelativeLayout adContainer = rootView.findViewById(R.id.bannerSuccess);

		final AdView bannerView = new AdView(requireActivity());
		final int width = requireActivity().getResources().getInteger(R.integer.banner_2_width);

		// Only a width resource of exactly 500 uses the custom size, paired with banner_2_height;
		// any other value falls back to MEDIUM_RECTANGLE, 300 × 250 dp.
		if (width == 500)
			bannerView.setAdSize(new AdSize(width, requireActivity().getResources().getInteger(R.integer.banner_2_height)));
		else
			bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);

		bannerView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		adContainer.addView(bannerView);

		final AdRequest adRequest = new AdRequest.Builder().build();
		bannerView.loadAd(adRequest);

	}
    
}
