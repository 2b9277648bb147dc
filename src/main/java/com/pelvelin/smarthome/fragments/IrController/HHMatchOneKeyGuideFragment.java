/*
 * A guide screen for one-key code matching. It restores the device type, brand and remote list
 * from its arguments and uses the type to pick the prompt picture and the device name shown in the
 * instructions. On Next it pushes HHOneKeyMatchFragment with the same device model, type, brand
 * and remote list.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.RemoteList;
import com.sunvalley.sunhome.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class HHMatchOneKeyGuideFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {
    /**
     * Read back in onCreate and only forwarded on Next. deviceType also selects the prompt text
     * and image in onCreateView.
     */
    private BrandList.Brand brand;
    private int deviceType;
    private RemoteList remoteList;

    // ui
    private Button btnNext;
    private ImageView ivTips;
    private TextView tvTips;
    /**
     * Brand and remote list are stored as Serializable values, so they survive recreation of the
     * fragment from its Bundle.
     */
    public static Fragment newInstance(ViewModel deviceModel, int type, BrandList.Brand brand,
                                       RemoteList remoteList) {
        HHMatchOneKeyGuideFragment fragment = new HHMatchOneKeyGuideFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        args.putInt("arg_ir_type", type);
        args.putSerializable("arg_ir_brand", brand);
        args.putSerializable("arg_ir_remote_list", remoteList);
        fragment.setArguments(args);
        return fragment;
    }

    public HHMatchOneKeyGuideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, deviceType is 0, so onCreateView takes the default branch, and brand
        // and remoteList are forwarded as null.
        if(args != null){
            deviceType = args.getInt("arg_ir_type");
            brand = (BrandList.Brand) args.getSerializable("arg_ir_brand");
            remoteList = (RemoteList) args.getSerializable("arg_ir_remote_list");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hh_fragment_match_one_key_guide, container, false);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        ivTips = (ImageView) view.findViewById(R.id.tip_iv);
        tvTips = (TextView) view.findViewById(R.id.tv_tips);
        String deviceName ;
        // Runs after onCreate has read deviceType. Types 1, 8 and 10 get their own name string and
        // picture. Every other type, including 0 when there are no arguments, uses the TV name and
        // keeps whatever image the layout sets.
        switch(deviceType){
            case 1: // set-top box
                deviceName = getString(R.string.ir_TEXT_stb_format_arg);
                ivTips.setImageResource(R.mipmap.bg_add_stb);
                break;
            case 8: // fan
                deviceName = getString(R.string.ir_TEXT_fan_format_arg);
                ivTips.setImageResource(R.mipmap.bg_add_fan);
                break;
            case 10: // light
                deviceName = getString(R.string.ir_TEXT_light_format_arg);
                ivTips.setImageResource(R.mipmap.bg_add_light);
                break;
            default:
                deviceName = getString(R.string.ir_TEXT_type_tv);
                break;
        }
        // The same name fills both placeholders of the prompt format. For type 8, for instance,
        // the fan name string appears twice in the text.
        tvTips.setText(getString(R.string.ir_TEXT_guide_prompt_off, deviceName, deviceName));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reapplied on each resume, so it is shown again when the user returns from
        // the matching screen.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_rc_code_match);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:{
                // The next screen gets exactly the values this one received, with no changes made
                // here.
                Fragment fragment = HHOneKeyMatchFragment.newInstance(_deviceModel, deviceType, brand, remoteList);
                HHMainActivity.getInstance().pushFragment(fragment);
                break;
            }

            default:
                break;
        }
    }
}
