/*
 * Shows a list of ways to rate or share the app and starts the matching screen when a row is
 * tapped. onCreateView builds the rows, each tagged with a ShareHelper.ShareType, and hands them
 * to ReviewItemAdapter. The click listener reads the tapped row's type from the same list and
 * builds an intent for it: a store page, a share through ShareHelper, or a plain-text email. Every
 * intent except the store one carries the share text followed by the app's web URL.
 */
package com.norvevan.hrmonitor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvevan.hrmonitor.HRMonitorApp;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.adapter.ReviewItemAdapter;
import com.norvevan.hrmonitor.utils.helpers.ReviewItem;
import com.norvevan.hrmonitor.utils.helpers.ShareHelper;
import com.norvevan.hrmonitor.utils.helpers.StoreLinks;

import java.util.ArrayList;

public class MapFragment extends Fragment {

    /**
     * Filled in onCreateView and read by the click listener, so clicks only work after the view is
     * created.
     */
    private ArrayList<ReviewItem> items;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.review_fragment, container, false);
        // Rebuilt on every view creation; the adapter gets this same list, so a clicked position
        // is also an index into it.
        items = new ArrayList<ReviewItem>();
        items.add(new ReviewItem("google_play", R.string.review_google_play, ShareHelper.ShareType.GOOGLE_PLAY));
        items.add(new ReviewItem("twitter", R.string.review_twitter, ShareHelper.ShareType.TWITTER));
        items.add(new ReviewItem("google_plus", R.string.review_google_plus, ShareHelper.ShareType.GOOGLE_PLUS));
        items.add(new ReviewItem("email", R.string.review_email, ShareHelper.ShareType.EMAIL));
        ListView lvReview = (ListView) view.findViewById(R.id.lvReview);
        lvReview.setAdapter(new ReviewItemAdapter(getActivity(), items));
        lvReview.setOnItemClickListener(itemClickListener);
        return view;
    }

    /**
     * A field rather than a method so the same listener object is set on the list in onCreateView.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Built before the switch although the store case does not use it.
            String text = getString(R.string.share_text) + " " + StoreLinks.getWebUrl();
            Intent intent = null;

            switch (items.get(position).getType()) {
                case GOOGLE_PLAY:
                    // The market URI is tried first and resolved against installed apps.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.getMarketUrl()));
                    // Without a store app the web page of the app is opened
                    if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.getWebUrl()));
                    }
                    break;

                case TWITTER:
                    intent = ShareHelper.createShareIntent(getActivity(), text);
                    break;

                case GOOGLE_PLUS:
                    intent = ShareHelper.createGooglePlusIntent(getActivity(), text);
                    break;

                case EMAIL:
                    // ACTION_SEND with type text/plain lets any app that accepts plain text handle
                    // it, not only mail clients.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, HRMonitorApp.getInstance().getShareSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    break;
            }
            startActivity(intent);
        }
    };
}
