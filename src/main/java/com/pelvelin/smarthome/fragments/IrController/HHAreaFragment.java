/*
 * Lets the user search TV operators by area and continue with one of them. findOperators checks
 * the three fields, then chains two KookongSDK requests, area id then operators, and fills the
 * list adapter. Tapping a row runs operatorPicked, which fetches that operator's box list and
 * pushes HHIptvListFragment. Both paths show the main activity's wait dialog and dismiss it in
 * every success and failure callback.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.IrController.adapters.HHIrSpListAdapter;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.SpList;
import com.kookong.app.data.StbList;
import com.sunvalley.sunhome.R;

/**
 * First step of adding a set-top box: the user gives the area (province, city, district), the
 * area's TV operators are listed, and picking one loads the boxes it hands out for the model list.
 */
public class HHAreaFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {

    /**
     * Argument key for the optional array of three area names.
     */
    protected static final String ARG_AREA_NAMES = "arg_area_names";

    /**
     * Stays null when no arguments were set or no array was passed.
     */
    private String[] areaNames;

    private EditText provinceEditText;
    private EditText cityEditText;
    private EditText districtEditText;
    private TextView emptyTextView;
    private HHIrSpListAdapter _adapter;

    /**
     * deviceType is 1 (set-top box). areaNames (province, city, district) pre-fill the fields;
     * null leaves them empty.
     */
    public static Fragment newInstance(ViewModel deviceModel, int deviceType, String[] areaNames) {
        HHAreaFragment f = new HHAreaFragment();
        Bundle args = new Bundle();
        // Only the device DSN goes into the arguments, not the model itself.
        args.putString(ARG_DEVICE_DSN, deviceModel.getDevice().getDsn());
        args.putInt(ARG_IR_TYPE, deviceType);
        args.putStringArray(ARG_AREA_NAMES, areaNames);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            areaNames = getArguments().getStringArray(ARG_AREA_NAMES);
        }
        // This screen adds no menu items.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_ir_area, container, false);
        provinceEditText = (EditText) view.findViewById(R.id.app_area_province);
        cityEditText = (EditText) view.findViewById(R.id.app_area_city);
        districtEditText = (EditText) view.findViewById(R.id.app_area_district);
        emptyTextView = (TextView) view.findViewById(R.id.empty);
        // Pre-fill needs exactly three names, in province, city, district order; a null array or
        // any other length leaves all three fields empty.
        if (areaNames != null && areaNames.length == 3) {
            provinceEditText.setText(areaNames[0]);
            cityEditText.setText(areaNames[1]);
            districtEditText.setText(areaNames[2]);
        }
        view.findViewById(R.id.app_area_search).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        _adapter = new HHIrSpListAdapter();
        // A tapped operator row starts loading its boxes right away.
        _adapter.setOnItemClickListener(new OnItemClickListener<SpList.Sp>() {
            @Override
            public void onItemClick(SpList.Sp sp, int position) {
                operatorPicked(sp);
            }
        });
        recyclerView.setAdapter(_adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.app_area_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_area_search) {
            findOperators();
        }
    }

    /**
     * The area's id first, then its operators. Each failure goes to KookongErrorHandler.
     */
    private void findOperators() {
        String province = provinceEditText.getText().toString().trim();
        String city = cityEditText.getText().toString().trim();
        String district = districtEditText.getText().toString().trim();
        // All three parts are required, and whitespace alone counts as empty because the values
        // are trimmed.
        if (province.isEmpty() || city.isEmpty() || district.isEmpty()) {
            Toast.makeText(getContext(), R.string.app_area_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // Old results are cleared and the empty label hidden before the request, so a failed
        // search never shows a previous area's operators.
        _adapter.clear();
        emptyTextView.setVisibility(View.GONE);
        HHMainActivity.getInstance().showWaitDialog(null, null);
        KookongSDK.getAreaId(province, city, district, new IRequestResult<Integer>() {
            @Override
            public void onSuccess(String msg, Integer areaId) {
                // The operator request starts only after the area id arrives, and a failure in
                // either step ends the chain.
                KookongSDK.getOperaters(areaId, new IRequestResult<SpList>() {
                    @Override
                    public void onSuccess(String msg, SpList spList) {
                        dismissWaitDialog();
                        _adapter.setSpList(spList.spList);
                        // The empty label shows when the area has zero operators and hides
                        // otherwise.
                        emptyTextView.setVisibility(spList.spList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(Integer errorCode, String msg) {
                        dismissWaitDialog();
                        KookongErrorHandler.onError(errorCode, msg);
                    }
                });
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                dismissWaitDialog();
                // Only a failed area lookup shows the empty label; a failed operator lookup leaves
                // it hidden over the empty list.
                emptyTextView.setVisibility(View.VISIBLE);
                KookongErrorHandler.onError(errorCode, msg);
            }
        });
    }

    /**
     * The operator stands for the brand of its boxes in the steps that follow.
     */
    private void operatorPicked(final SpList.Sp sp) {
        HHMainActivity.getInstance().showWaitDialog(null, null);
        // The box list is looked up by the operator's spId.
        KookongSDK.getStbList(sp.spId, new IRequestResult<StbList>() {
            @Override
            public void onSuccess(String msg, StbList stbList) {
                dismissWaitDialog();
                // A Brand is filled in from the operator for the next screen: brandId takes spId,
                // and both name fields take spName.
                BrandList.Brand brand = new BrandList.Brand();
                brand.brandId = sp.spId;
                brand.ename = sp.spName;
                brand.cname = sp.spName;
                // _deviceModel is passed on so the next screen works on the same device.
                HHMainActivity.getInstance().pushFragment(HHIptvListFragment.newInstance(_deviceModel, stbList, brand));
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                // On failure the user stays on the operator list and can pick again.
                dismissWaitDialog();
                KookongErrorHandler.onError(errorCode, msg);
            }
        });
    }
}
