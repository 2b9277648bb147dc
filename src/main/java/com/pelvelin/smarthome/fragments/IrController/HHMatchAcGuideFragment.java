/*
 * A guide screen in the air-conditioner code-matching flow. It restores the device type, brand and
 * remote list from its arguments. On Next it pushes HHOneByOneMatchFragment with those same three
 * values, which this screen only passes on.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.RemoteList;
import com.sunvalley.sunhome.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class HHMatchAcGuideFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {

    private BrandList.Brand brand;
    private int deviceType;
    private RemoteList remoteList;

    // ui
    private Button btnNext;

    /**
     * Brand and remote list go in as Serializable values, so the whole matching context survives
     * when the fragment is recreated from its Bundle.
     */
    public static Fragment newInstance(ViewModel deviceModel, int type, BrandList.Brand brand,
                                       RemoteList remoteList) {
        HHMatchAcGuideFragment fragment = new HHMatchAcGuideFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        args.putInt("arg_ir_type", type);
        args.putSerializable("arg_ir_brand", brand);
        args.putSerializable("arg_ir_remote_list", remoteList);
        fragment.setArguments(args);
        return fragment;
    }

    public HHMatchAcGuideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, deviceType stays 0 and brand and remoteList stay null, and these
        // defaults are forwarded unchanged on Next.
        if(args != null){
            deviceType = args.getInt("arg_ir_type");
            brand = (BrandList.Brand) args.getSerializable("arg_ir_brand");
            remoteList = (RemoteList) args.getSerializable("arg_ir_remote_list");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hh_fragment_match_ac_guide, container, false);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reapplied on each resume, after any screen pushed above this one is popped.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_rc_code_match);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:{
                // The device model held by the base class is passed on together with the restored
                // values.
                Fragment fragment = HHOneByOneMatchFragment.newInstance(_deviceModel, deviceType, brand, remoteList);
                HHMainActivity.getInstance().pushFragment(fragment);
                break;
            }

            default:
                break;
        }
    }
}
