/*
 * A guide screen shown before the user teaches buttons one at a time. It restores the device type
 * and brand from its arguments; no remote list is involved. On Next it picks the study screen by
 * device type and pushes it with the shared device model.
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

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.kookong.app.data.BrandList;
import com.sunvalley.sunhome.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class HHMatchStudyGuideFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {
    /**
     * Restored in onCreate. deviceType chooses the next screen and brand is passed to it.
     */
    private BrandList.Brand brand;
    private int deviceType;

    // ui
    private Button btnNext;
    private ImageView bgGuide;

    /**
     * Only the DSN, type and brand go into the arguments. Unlike the matching guides, no remote
     * list is passed.
     */
    public static Fragment newInstance(ViewModel deviceModel, int type, BrandList.Brand brand) {
        HHMatchStudyGuideFragment fragment = new HHMatchStudyGuideFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        args.putInt("arg_ir_type", type);
        args.putSerializable("arg_ir_brand", brand);
        fragment.setArguments(args);
        return fragment;
    }

    public HHMatchStudyGuideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, deviceType is 0, which falls to the default branch in onClick and
        // sends a null brand to HHConfigIrDeviceFragment.
        if(args != null){
            deviceType = args.getInt("arg_ir_type");
            brand = (BrandList.Brand) args.getSerializable("arg_ir_brand");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hh_fragment_match_study_guide, container, false);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        bgGuide = (ImageView) view.findViewById(R.id.bg_guide);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, so it returns after a pushed screen is popped.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_add_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:{
                // Types 1 and 2 both open HHTvInitStudyFragment and pass the type along. Type 8
                // opens the fan study screen and type 10 the light study screen, and those two
                // receive only the brand. Every other type goes to HHConfigIrDeviceFragment with a
                // final argument of 0.
                switch(deviceType){
                    case 1:
                        // The fragment variable declared here is reused by the later cases, since
                        // every case shares one switch scope.
                        Fragment fragment = HHTvInitStudyFragment.newInstance(_deviceModel, deviceType, brand);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                    case 2:
                        fragment = HHTvInitStudyFragment.newInstance(_deviceModel, deviceType, brand);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                    case 8: // fan
                        fragment = HHFanInitStudyFragment.newInstance(_deviceModel, brand);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                    case 10: // light
                        fragment = HHLightInitStudyFragment.newInstance(_deviceModel, brand);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                    default:
                        fragment = HHConfigIrDeviceFragment.newInstance(_deviceModel, deviceType, brand, 0);
                        HHMainActivity.getInstance().pushFragment(fragment);
                        break;
                }
                break;
            }

            default:
                break;
        }
    }
}
