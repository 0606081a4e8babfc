package com.torrorix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrorix.R;

/**
 * Banner fragment. Tapping the banner opens the store page for the package named in the market:
 * URI.
 */
public class PromoFragment extends Fragment implements View.OnClickListener {

    private ImageView promoBanner;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_layout, container, false);

        promoBanner = (ImageView) view.findViewById(R.id.promo_banner);

        promoBanner.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the banner are handled; clicks on any other view are ignored.
        if (promoBanner == view) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.videowhiz"));
            startActivity(i);
        }
    }
}
