/*
 * Shows the app's manual by inflating manual_fragment and filling its description TextView with a
 * string resource rendered as HTML; the lifecycle overrides only call through to the superclass.
 */
package com.norvevan.hrmonitor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;

public class ManualFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.manual_fragment, container, false);
        String instructions = getResources().getString(R.string.manual_description);
        TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        // Html.fromHtml turns the resource's markup into styled spans, and SPANNABLE keeps the
        // text as a Spannable so those spans stay attached.
        tvDescription.setText(Html.fromHtml(instructions), TextView.BufferType.SPANNABLE);
        return view;
    }
}
