/*
 * Collects a share request for a single device and passes it on. onCreateView binds the form and
 * routes the two date labels and the create button to onClick. pickDate fills _startDate or
 * _endDate from a date picker, and createTapped checks the email and the date order before calling
 * the listener. The listener and device come from newInstance, and the dates stay null unless
 * picked.
 */
package com.pelvelin.smarthome.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Form for sharing one device by email: recipient, optional role, read-only access and an optional
 * start and end date. Create hands the form to the listener, which does the sharing.
 */
public class HHShareCreateFragment extends HHAppFragment implements View.OnClickListener {

    /**
     * Implemented by the caller. It receives the trimmed email, the trimmed role (an empty string
     * when left blank), each picked date or null for one not picked, the read-only flag, and a
     * list holding just the shown device.
     */
    public interface ShareDevicesListener {
        void shareDevices(String shareWithEmail, String accessRole, Calendar shareStartDate, Calendar shareEndDate,
                          boolean readOnlyAccess, List<AylaDevice> devices);
    }

    /**
     * Both stay null when the fragment is rebuilt through its no-arg constructor, since nothing is
     * put in the arguments. The name label is then left blank and create stops after its checks.
     */
    private ShareDevicesListener _listener;
    private AylaDevice _device;

    private EditText _emailEditText;
    private EditText _roleEditText;
    private CheckBox _readOnlyCheckBox;
    private TextView _startDateTextView;
    private TextView _endDateTextView;
    /**
     * Null until a date is picked for it; a later pick replaces it, and nothing clears it.
     */
    private Calendar _startDate;
    private Calendar _endDate;

    /**
     * The listener and device are kept in fields only, like HHShareDeviceFragment does.
     */
    public static HHShareCreateFragment newInstance(ShareDevicesListener listener, AylaDevice device) {
        HHShareCreateFragment fragment = new HHShareCreateFragment();
        fragment._listener = listener;
        fragment._device = device;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.share_BTN_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_fragment_share_create, container, false);
        TextView deviceName = (TextView) v.findViewById(R.id.app_share_device_name);
        if (_device != null) {
            deviceName.setText(_device.getFriendlyName());
        }
        _emailEditText = (EditText) v.findViewById(R.id.app_share_email);
        _roleEditText = (EditText) v.findViewById(R.id.app_share_role);
        _readOnlyCheckBox = (CheckBox) v.findViewById(R.id.app_share_readonly);
        _startDateTextView = (TextView) v.findViewById(R.id.app_share_start_date);
        _endDateTextView = (TextView) v.findViewById(R.id.app_share_end_date);
        _startDateTextView.setOnClickListener(this);
        _endDateTextView.setOnClickListener(this);
        v.findViewById(R.id.app_share_create).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.app_share_start_date) {
            pickDate(true);
        } else if (id == R.id.app_share_end_date) {
            pickDate(false);
        } else if (id == R.id.app_share_create) {
            createTapped();
        }
    }

    /**
     * The start date begins at 00:00:00 of the picked day, the end date ends at 23:59:59.
     */
    private void pickDate(final boolean isStart) {
        // The picker opens on the date already chosen for this field, or on today when none is.
        Calendar shown = isStart ? _startDate : _endDate;
        if (shown == null) {
            shown = Calendar.getInstance();
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar date = Calendar.getInstance();
                if (isStart) {
                    // DatePicker reports a zero-based month, the same base Calendar.set expects,
                    // so it is passed unchanged.
                    date.set(year, month, day, 0, 0, 0);
                    _startDate = date;
                    _startDateTextView.setText(DateFormat.getDateInstance().format(date.getTime()));
                } else {
                    date.set(year, month, day, 23, 59, 59);
                    _endDate = date;
                    _endDateTextView.setText(DateFormat.getDateInstance().format(date.getTime()));
                }
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void createTapped() {
        String email = _emailEditText.getText().toString().trim();
        // Blank or malformed input stops here with a toast, and nothing reaches the listener.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(getContext(), R.string.signUp_text_emailIncorrect, Toast.LENGTH_SHORT).show();
            return;
        }
        // Order is checked only when both dates are set. The same day for both passes, because the
        // end at 23:59:59 is after the start at 00:00:00; an end on day 4 with a start on day 5 is
        // rejected.
        if (_startDate != null && _endDate != null && _endDate.before(_startDate)) {
            Toast.makeText(getContext(), R.string.app_share_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a listener or a device the tap ends silently, with no message.
        if (_listener == null || _device == null) {
            return;
        }
        // The listener takes a list, so the one device is wrapped in a new list.
        List<AylaDevice> devices = new ArrayList<>();
        devices.add(_device);
        _listener.shareDevices(email, _roleEditText.getText().toString().trim(), _startDate, _endDate,
                _readOnlyCheckBox.isChecked(), devices);
    }
}
