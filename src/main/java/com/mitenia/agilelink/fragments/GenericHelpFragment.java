/*
 * Shows a help page in a web view. The URL given to newInstance is stored in the fragment's
 * argument bundle and read back when the view is created.
 */
package com.mitenia.agilelink.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mitenia.agilelink.R;

/**
 * 主要用于帮助指南的
 */
public class GenericHelpFragment extends Fragment {
    private static final String ARG_FILE_URL = "file_url";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, because the fragment framework
        // adds the returned view itself.
        View retView = inflater.inflate(R.layout.automation_help, container, false);
        // A null URL passed to newInstance sets no arguments, so the web view is left without a
        // page loaded.
        if (getArguments() != null) {
            String url = getArguments().getString(ARG_FILE_URL);
            WebView web = (WebView) retView.findViewById(R.id.webview);
            web.loadUrl(url);
        }
        return retView;
    }

    public static GenericHelpFragment newInstance(String url) {
        GenericHelpFragment fragment = new GenericHelpFragment();
        if (url != null) {
            Bundle args = new Bundle();
            args.putString(ARG_FILE_URL, url);
            fragment.setArguments(args);
        }
        return fragment;
    }
}
