package com.talviren.akt.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnevan.aktwear.R;

/**
 * 引导页 4: reminders on the band. It is the last page, over which GuideActivity shows its enter
 * button (enter_tv).
 */
public class GuideFragmentFour extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.akt_fragment_guide, container, false);
        ((ImageView) view.findViewById(R.id.akt_guide_image)).setImageResource(R.mipmap.ic_launcher);
        ((TextView) view.findViewById(R.id.akt_guide_title)).setText(R.string.akt_guide_title_4);
        ((TextView) view.findViewById(R.id.akt_guide_text)).setText(R.string.akt_guide_text_4);
        return view;
    }
}
