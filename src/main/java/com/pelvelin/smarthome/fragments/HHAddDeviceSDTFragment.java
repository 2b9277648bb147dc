/*
 * Lists the device types the user can add as a grid, then checks the network before moving to the
 * next setup screen. initView builds the list of types in a fixed order, keeping each one only
 * when the vendor supports it. A tap stores the position and runs checkNetWork. The tips dialog's
 * next callback runs the same check with the stored position. On success the chosen type goes into
 * the static SelectDeviceType.SDT, where later screens read it, and the next fragment is pushed;
 * otherwise a dialog explains what is missing.
 */
package com.pelvelin.smarthome.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.agilelink.AppParameters;
import com.pelvelin.OEMInfo;
import com.pelvelin.OEMInfo.HHDeviceType;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.adapters.HHDeviceTypeAdapter;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.pelvelin.smarthome.util.NetworkUtils;
import com.pelvelin.smarthome.util.ReplaceUtil;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHAddDeviceSDTFragment extends HHAppFragment {
    public static final String LOG_TAG = "HHSDTFragment";

    protected RecyclerView _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected HHDeviceTypeAdapter _adapter;
    private View mView;
    /**
     * Types in grid order. Adapter positions index straight into this list, so checkNetWork maps a
     * tapped position back to its type with mSDTBeans.get(position).
     */
    private List<HHDeviceTypeAdapter.DeviceTypeBean> mSDTBeans;
    private HHAddDeviceTipsDialog mTipsDialog;
    /**
     * Last tapped position, kept so the tips dialog's next callback can rerun the check for the
     * same item without a new tap.
     */
    private int mSelectPosition;

    public static HHAddDeviceSDTFragment newInstance() {
        HHAddDeviceSDTFragment fragment = new HHAddDeviceSDTFragment();
        return fragment;
    }

    public HHAddDeviceSDTFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOG_TAG, "onCreate");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hh_fragment_adddevice_sdt, container, false);
        Log.v(LOG_TAG, "onCreateView");
        // initView must run before the view is returned, because it fills the list and attaches
        // the adapter the grid draws from.
        initView(mView);

        // A new tips dialog is made each time the view is created, and its next handler is wired
        // to recheck mSelectPosition.
        mTipsDialog = HHAddDeviceTipsDialog.newInstance();
        mTipsDialog.set_nextHandlerListener(nextHandlerListener);

        return mView;
    }

    private void initView(View view) {
        _recyclerView = view.findViewById(R.id.recycler_view);
        // The column count comes from a resource integer, so it can differ by screen size or
        // orientation without code changes.
        int numColumns = getResources().getInteger(R.integer.grid_width);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numColumns);
        // Every item spans exactly one column. With grid_width 3, for example, three types sit on
        // each row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        _layoutManager = gridLayoutManager;

        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setHasFixedSize(true);
        // A fresh list on each view creation keeps a rebuilt view from showing duplicate entries.
        mSDTBeans = new ArrayList<>();

        // Each block below builds one type and adds it only if OEMInfo reports vendor support. The
        // order of the blocks is the order shown in the grid.
        HHDeviceTypeAdapter.DeviceTypeBean SmartPlugBean = new HHDeviceTypeAdapter.DeviceTypeBean();
        SmartPlugBean.setmSDTEnum(HHDeviceType.Plug);
        SmartPlugBean.setmSDTName(getActivity().getString(R.string.CND_text_smartPlug));
        if (OEMInfo.vendorSupportDeviceType(SmartPlugBean.getmSDTEnum()))
            mSDTBeans.add(SmartPlugBean);


        HHDeviceTypeAdapter.DeviceTypeBean SmartPlugBean2 = new HHDeviceTypeAdapter.DeviceTypeBean();
        SmartPlugBean2.setmSDTEnum(HHDeviceType.Plug2);
        SmartPlugBean2.setmSDTName(getActivity().getString(R.string.CND_text_smartPlug2));
        // Plug2 is the one type with a second way in: it is listed when AppParameters.isShowSO2 is
        // set even if the vendor does not support it.
        if (OEMInfo.vendorSupportDeviceType(SmartPlugBean2.getmSDTEnum())) {
            mSDTBeans.add(SmartPlugBean2);
        } else if (AppParameters.isShowSO2) {
            mSDTBeans.add(SmartPlugBean2);
        }

        HHDeviceTypeAdapter.DeviceTypeBean SmartPlugMiniBean = new HHDeviceTypeAdapter.DeviceTypeBean();
        SmartPlugMiniBean.setmSDTEnum(HHDeviceType.PlugMini);
        SmartPlugMiniBean.setmSDTName(getActivity().getString(R.string.CND_text_smartPlugMini));
        if (OEMInfo.vendorSupportDeviceType(SmartPlugMiniBean.getmSDTEnum()))
                mSDTBeans.add(SmartPlugMiniBean);

        HHDeviceTypeAdapter.DeviceTypeBean SmartSocketBean = new HHDeviceTypeAdapter.DeviceTypeBean();
        SmartSocketBean.setmSDTEnum(HHDeviceType.Socket);
        SmartSocketBean.setmSDTName(getActivity().getString(R.string.CND_text_smartSocket));
        if (OEMInfo.vendorSupportDeviceType(SmartSocketBean.getmSDTEnum()))
            mSDTBeans.add(SmartSocketBean);

        HHDeviceTypeAdapter.DeviceTypeBean IRControllerBean = new HHDeviceTypeAdapter.DeviceTypeBean();
        IRControllerBean.setmSDTEnum(HHDeviceType.IrController);
        IRControllerBean.setmSDTName(getActivity().getString(R.string.CND_text_IRController));
        if (OEMInfo.vendorSupportDeviceType(IRControllerBean.getmSDTEnum()))
            mSDTBeans.add(IRControllerBean);

        HHDeviceTypeAdapter.DeviceTypeBean SmartSocketBean2 = new HHDeviceTypeAdapter.DeviceTypeBean();
        SmartSocketBean2.setmSDTEnum(HHDeviceType.Socket2);
        SmartSocketBean2.setmSDTName(getActivity().getString(R.string.CND_text_smartSocket2));
        if (OEMInfo.vendorSupportDeviceType(SmartSocketBean2.getmSDTEnum()))
            mSDTBeans.add(SmartSocketBean2);

        HHDeviceTypeAdapter.DeviceTypeBean floorLampBean = new HHDeviceTypeAdapter.DeviceTypeBean();
        floorLampBean.setmSDTEnum(HHDeviceType.FloorLamp);
        floorLampBean.setmSDTName(getActivity().getString(R.string.CND_text_floorLamp));
        if (OEMInfo.vendorSupportDeviceType(floorLampBean.getmSDTEnum()))
            mSDTBeans.add(floorLampBean);

        HHDeviceTypeAdapter.DeviceTypeBean floorLamp2Bean = new HHDeviceTypeAdapter.DeviceTypeBean();
        floorLamp2Bean.setmSDTEnum(HHDeviceType.FloorLamp2);
        floorLamp2Bean.setmSDTName(getActivity().getString(R.string.CND_text_floorLamp2));
        if (OEMInfo.vendorSupportDeviceType(floorLamp2Bean.getmSDTEnum()))
            mSDTBeans.add(floorLamp2Bean);

        HHDeviceTypeAdapter.DeviceTypeBean floorLampEUBean = new HHDeviceTypeAdapter.DeviceTypeBean();
        floorLampEUBean.setmSDTEnum(HHDeviceType.FloorLampEU);
        floorLampEUBean.setmSDTName(getActivity().getString(R.string.CND_text_floorLampNew));
        if (OEMInfo.vendorSupportDeviceType(floorLampEUBean.getmSDTEnum()))
            mSDTBeans.add(floorLampEUBean);

        HHDeviceTypeAdapter.DeviceTypeBean humidifierBean = new HHDeviceTypeAdapter.DeviceTypeBean();
        humidifierBean.setmSDTEnum(HHDeviceType.Humidifier);
        humidifierBean.setmSDTName(getActivity().getString(R.string.CND_text_Humidifier));
        if (OEMInfo.vendorSupportDeviceType(humidifierBean.getmSDTEnum()))
            mSDTBeans.add(humidifierBean);

        HHDeviceTypeAdapter.DeviceTypeBean humidifierBean2 = new HHDeviceTypeAdapter.DeviceTypeBean();
        humidifierBean2.setmSDTEnum(HHDeviceType.Humidifier023);
        humidifierBean2.setmSDTName(getActivity().getString(R.string.CND_text_Humidifier023));
        if (OEMInfo.vendorSupportDeviceType(humidifierBean2.getmSDTEnum()))
            mSDTBeans.add(humidifierBean2);


        // The adapter gets the finished list, so positions are fixed from here until the view is
        // rebuilt.
        _adapter = new HHDeviceTypeAdapter(mSDTBeans);
        _adapter.setItemOnClickListener(myItemOnClickListener);
        _recyclerView.setAdapter(_adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");
        //设置ActionBar
        String title = ReplaceUtil.replaceValueByID(R.string.CND_text_addDeviceTitle, R.string.CND_text_step, 1, getContext());
        updateActionBarInfo(HHMainActivity.getInstance(), title);
    }

    /**
     * Records the tapped position before checking, so a later retry through the tips dialog uses
     * the same item.
     */
    HHDeviceTypeAdapter.MyItemOnClickListener myItemOnClickListener = new HHDeviceTypeAdapter.MyItemOnClickListener() {
        @Override
        public void onItemOnClick(View view, int position) {
            mSelectPosition = position;
            checkNetWork(mSelectPosition);
        }
    };

    HHAddDeviceTipsDialog.NextHandlerListener nextHandlerListener = new HHAddDeviceTipsDialog.NextHandlerListener() {
        @Override
        public void next() {
            checkNetWork(mSelectPosition);
        }

    };

    /**
     * The outcome has three paths. With no active network or no internet reply, a not-connected
     * dialog appears. With an active network that is not Wi-Fi, a Wi-Fi-not-enabled dialog
     * appears. With Wi-Fi and a reply, the type is stored and the next screen is pushed.
     */
    private void checkNetWork(final int position) {
        ConnectivityManager conManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network at all, which goes to the last else branch.
        NetworkInfo net = conManager.getActiveNetworkInfo();
        if (net != null) {
            // Any active network other than Wi-Fi, such as mobile data, is turned away before the
            // reachability check runs.
            if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                // The wait dialog is shown before the reachability check starts, and the callback
                // dismisses it first on both outcomes so it never stays on screen.
                HHMainActivity.getInstance().showWaitDialog(getString(R.string.CND_MSG_verifying), getString(R.string.CND_MSG_verifyNetwork));
                //最简单的判断
                NetworkUtils.isNetWorkAvailable("www.baidu.com", new Comparable<Boolean>() {
                    @Override
                    public int compareTo(Boolean aBoolean) {
                        HHMainActivity.getInstance().dismissWaitDialog();
                        if (aBoolean) {
                            // The type is read from mSDTBeans by position when the result arrives.
                            // It is written to a static field so the pushed fragments can see
                            // which type was chosen.
                            SelectDeviceType.SDT = mSDTBeans.get(position).getmSDTEnum();
                            //灯添加方式和设备添加方式不一样
                            if (SelectDeviceType.SDT == HHDeviceType.FloorLamp) {
                                HHMainActivity.getInstance().pushFragment(HHConfigNewDeviceTipFragment.newInstance());
                            } else {
                                HHMainActivity.getInstance().pushFragment(HHAddDeviceTipFragment.newInstance());
                            }
                        } else {
                            // Wi-Fi is connected but the host did not answer, so the same
                            // not-connected message as the no-network case is shown.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setIcon(R.drawable.icon_sunhome);
                            builder.setMessage(R.string.CND_MSG_notConnection);

                            builder.setPositiveButton(R.string.App_BTN_OK, null);
                            builder.show();
                        }
                        return 0;
                    }
                });
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.icon_sunhome);
                builder.setMessage(R.string.CND_MSG_wifiNotEnabled);

                builder.setPositiveButton(R.string.App_BTN_OK, null);
                builder.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.icon_sunhome);
            builder.setMessage(R.string.CND_MSG_notConnection);

            builder.setPositiveButton(R.string.App_BTN_OK, null);
            builder.show();
        }
    }

    private boolean isHasNetwork(){
        Runtime runtime = Runtime.getRuntime();
        try{
            java.lang.Process process = runtime.exec("ping -c 3 www.baidu.com");
            int exitValue = process.waitFor();
            Log.i("Avalible", "Process:" + exitValue);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(23)
    @RequiresApi(21)
    private boolean isHasNetworkAndroid6(){
        ConnectivityManager cmgr = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cmgr.getActiveNetwork();
        NetworkCapabilities cap = cmgr.getNetworkCapabilities(network);
        Log.i("Avalible", "NetworkCapalbilities:" + cap.toString());
        return cap.toString().equals("VALIDATED");
    }
}
