/*
 * Shows one switch per notifiable property of a device and saves the set of switched-on property
 * names in a DatumList named after the device's DSN. onCreateView fetches the stored list into
 * _enabledProperties, and the switches are added only once that fetch answers, so their initial
 * state matches what is stored. Each toggle edits _enabledProperties and saves the whole list
 * again. A device with no notifiable properties shows the empty view and never touches the store.
 */
package com.mitenia.agilelink.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.ErrorUtils;
import com.mitenia.agilelink.R;
import com.mitenia.agilelink.framework.DatumList;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's notification settings: one switch for each of its notifiable properties, on when
 * the user wants to be told of that property's changes. The choice is kept in the user's datum
 * store, one list per device.
 */
public class NotificationsTabFragment extends Fragment {
    private ViewModel _deviceModel;
    private DatumList<String> _settings;
    /**
     * Property names currently switched on; the remove-then-add in each switch keeps every name in
     * it at most once.
     */
    private final List<String> _enabledProperties = new ArrayList<>();
    private LinearLayout _list;

    public static NotificationsTabFragment newInstance(ViewModel deviceModel) {
        NotificationsTabFragment fragment = new NotificationsTabFragment();
        fragment._deviceModel = deviceModel;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fw_fragment_notifications, container, false);
        _list = (LinearLayout) view.findViewById(R.id.fw_notifications_list);
        ((TextView) view.findViewById(R.id.fw_notifications_title))
                .setText(getString(R.string.fw_notifications_title, _deviceModel.getName()));
        // Returning here leaves _settings null; save is reached only from switches, and none are
        // added on this path.
        if (_deviceModel.getNotifiablePropertyNames().length == 0) {
            view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            return view;
        }

        // Stored per device: for DSN "AC000W1" the list is named "notifications-AC000W1", and each
        // entry is a JSON object such as {"property":"name"}.
        _settings = new DatumList<>("notifications-" + _deviceModel.getDevice().getDsn(), String.class,
                new DatumList.Codec<String>() {
                    @Override
                    public String fromJson(JSONObject json) throws JSONException {
                        return json.getString("property");
                    }

                    @Override
                    public JSONObject toJson(String item) throws JSONException {
                        return new JSONObject().put("property", item);
                    }
                });
        _settings.fetchOrEmpty(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> enabled) {
                _enabledProperties.clear();
                _enabledProperties.addAll(enabled);
                // The fetch answers later; if the user has left the screen by then, the values are
                // kept but no switches are built.
                if (isAdded()) {
                    addSwitches();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // On failure no switches are added, so the user cannot overwrite settings that
                // could not be read.
                if (isAdded()) {
                    Toast.makeText(getActivity(), ErrorUtils.getUserMessage(getActivity(), error,
                            R.string.fw_notifications_load_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    private void addSwitches() {
        for (final String propertyName : _deviceModel.getNotifiablePropertyNames()) {
            Switch propertySwitch = new Switch(getActivity());
            propertySwitch.setText(_deviceModel.friendlyNameForPropertyName(propertyName));
            // Checked before the listener is set, so setting the initial state does not trigger a
            // save.
            propertySwitch.setChecked(_enabledProperties.contains(propertyName));
            propertySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Removing first keeps a name listed once: turning on a name yields one entry,
                    // and turning it off drops it.
                    _enabledProperties.remove(propertyName);
                    if (isChecked) {
                        _enabledProperties.add(propertyName);
                    }
                    save();
                }
            });
            _list.addView(propertySwitch);
        }
    }

    private void save() {
        // Sends a copy, so toggles made while this save runs do not change the list being sent;
        // success needs no action because the switches already show the new state.
        _settings.save(new ArrayList<>(_enabledProperties), new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> saved) {
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // Checks getActivity rather than isAdded; with no activity the failure is dropped
                // without a message.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), ErrorUtils.getUserMessage(getActivity(), error,
                            R.string.fw_notifications_save_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
