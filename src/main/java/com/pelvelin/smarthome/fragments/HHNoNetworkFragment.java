/*
 * Base for screens that can show a no-network banner: createView inflates the given layout into
 * mView, and initView then finds the banner inside it.
 */
package com.pelvelin.smarthome.fragments;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sunvalley.sunhome.R;

public class HHNoNetworkFragment extends HHAppFragment {
    public static final String LOG_TAG = "HHNoNetworkFragment";

    protected View mView;

    protected RelativeLayout hh_layout_nonetwork;

    protected View createView(LayoutInflater inflater, ViewGroup container, int id) {
        mView = inflater.inflate(id, container, false);
        Log.v(LOG_TAG, "onCreateView");
        return mView;
    }

    /**
     * Call after createView; before that mView is null and the lookup throws a
     * NullPointerException.
     */
    protected void initView() {
        hh_layout_nonetwork = (RelativeLayout) mView.findViewById(R.id.hh_layout_nonetwork);
    }

}
