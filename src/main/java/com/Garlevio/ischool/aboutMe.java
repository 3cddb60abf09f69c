/*
 * Shows the about screen and wires its controls: an icon that plays an animation on long press, a
 * button labelled with the app version that toasts it, buttons that open a profile page and a mail
 * draft, and a rate button that opens the store. onCreateView only inflates the layout.
 * onActivityCreated finds the views inside rootView, so it relies on onCreateView having run
 * first.
 */
package com.Garlevio.ischool;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class aboutMe extends Fragment {

    View rootView ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.about, container, false);


        return rootView;
    }

    String payMe;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView button = (ImageView) rootView.findViewById(R.id.ico);
        button.setLongClickable(true);
        // Returning true consumes the long press, so no click follows it.
        button.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.icon);
                v.startAnimation(anim);
                return true;
            }
        });
        Button versionButton = (Button) rootView.findViewById(R.id.butto);

        // The version string is BuildConfig.VERSION_NAME formatted into R.string.version; the
        // click handler below shows the same text as a toast.
        versionButton.setText(String.format(getString(R.string.version), BuildConfig.VERSION_NAME));

        Button profileButton = (Button) rootView.findViewById(R.id.plus);
        Button mailButton = (Button) rootView.findViewById(R.id.gmail);

        versionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), String.format(getString(R.string.version), BuildConfig.VERSION_NAME), Toast.LENGTH_SHORT).show();
            }
        });


        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://profile.example/about");
                Intent openGooglePlus = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(openGooglePlus);

            }
        });

        // Opens a send intent prefilled with one recipient and the app name as the subject.
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

 Intent sendToMyMail = new Intent(Intent.ACTION_SEND);
                sendToMyMail.setData(Uri.parse("mailto:"));
                sendToMyMail.setType("text/plain");
                sendToMyMail.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@example.com"});
                sendToMyMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(sendToMyMail);

            }
        });


        final Button rateButton = (Button) rootView.findViewById(R.id.rate);

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The store URI is tried first. ActivityNotFoundException, thrown when no app
                // handles it, triggers the web page fallback, and any failure there ends in the
                // failed toast. The same intent is reused and only its data changes.
                Intent rate = new Intent(Intent.ACTION_VIEW);
                try {
                    rate.setData(Uri.parse("market://details?id=com.Garlevio.ischool"));
                    startActivity(rate);
                } catch (ActivityNotFoundException e) {
                    try {
                        rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.Garlevio.ischool"));
                        startActivity(rate);
                    } catch (Exception e1) {
                        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity title is set when the fragment is created, before its view exists.
        getActivity().setTitle(R.string.about);

    }

}
