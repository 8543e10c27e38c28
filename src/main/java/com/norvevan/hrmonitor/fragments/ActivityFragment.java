/*
 * Shows an about screen: a license line built from AppPrefs flags, the OpenGL version reported by
 * HrMonitorUtils, and two text links that open their URLs in an external viewer. onCreateView
 * inflates the layout, onActivityCreated then finds the views and fills them, and one shared click
 * listener turns a tapped view's id into a VIEW intent. The host context is kept as a Listener
 * between onAttach and onDetach.
 */
package com.norvevan.hrmonitor.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;

/**
 * Fragment showing the terms of use and privacy links, the license status and the OpenGL version
 */
public class ActivityFragment extends Fragment {

    /**
     * Declares no methods; its only effect is that onAttach casts the context to it, so a host
     * that does not implement it fails with ClassCastException.
     */
    public interface Listener {}

    private TextView termOfUseView, confidentialityView, openGlVersionView;
    private TextView licenseView;
    AlertDialog alertDialog = null;
    private Listener callbacks;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        termOfUseView = (TextView) view.findViewById(R.id.tvTermOfUse);
        termOfUseView.setOnClickListener(clickListener);
        confidentialityView = (TextView) view.findViewById(R.id.tvConfidentiality);
        confidentialityView.setOnClickListener(clickListener);
        licenseView = (TextView) view.findViewById(R.id.tvLicense);
        openGlVersionView = (TextView) view.findViewById(R.id.tvOpenGlVersion);
        String status;
        String payPurchaseVersion;
        // Any exception while building the labels is printed and swallowed, leaving the views not
        // yet filled with their layout text.
        try {
            status = AppPrefs.isLicensed() ? getResources().getString(R.string.licensed) : getResources().getString(R.string.no_license);
            payPurchaseVersion = AppPrefs.isExportVersion() ? getResources().getString(R.string.export) : "";
            // The result has the form version: status, then a space and the export label; for a
            // licensed non-export build it reads the version label, a colon, the licensed label
            // and a trailing space.
            licenseView.setText(getResources().getString(R.string.version) + ": " + status + " " +
                    (payPurchaseVersion.equals("") ? "" : "" + payPurchaseVersion));
            openGlVersionView.setText(String.format("%s: %s", getResources().getString(R.string.opengl_version), HrMonitorUtils.getGlEsVersion(getActivity())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_fragment, container, false);
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Intent intent = null;

            // Each case maps a view id to a link string resource; the views registered in
            // onActivityCreated are the two handled here.
            switch (view.getId()) {

                case R.id.tvTermOfUse:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_term_of_use)));

                    break;

                case R.id.tvConfidentiality:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_confidentiality)));
                    break;
            }
            startActivity(intent);
        }

    };
}
