/*
 * Lists the infrared sub-devices attached to one hub and lets the user open, add or delete them.
 * The list comes from IrDeviceManager's cache for the hub DSN; when nothing is cached it is
 * fetched from the server and then merged into the cache. Tapping an item opens the controller
 * screen for its type code, a long press deletes it on the server and then in the cache, and the
 * add button opens the type picker. The Kookong SDK is initialized with the hub DSN when the
 * fragment is created.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHDevDetailBasicFragment;
import com.pelvelin.smarthome.fragments.IrController.adapters.HHIrDeviceListAdapter;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.handler.DeleteIrSubDeviceScheduleHandler;
import com.huihecloud.kookong_sdk.KookongConfig;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.List;

public class HHDevDetailIrListFragment extends HHDevDetailBasicFragment implements View.OnClickListener {
    /**
     * Shows the view with id empty in place of the list when the adapter has no items.
     */
    protected RecyclerViewEmptySupport _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected HHIrDeviceListAdapter _adapter;

    public static HHDevDetailIrListFragment newInstance(ViewModel _deviceModel) {
        HHDevDetailIrListFragment fragment = new HHDevDetailIrListFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", _deviceModel.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A failed initialization is only logged, and the fragment still opens.
        boolean init = KookongConfig.init(getContext(), false, _deviceModel.getDevice().getDsn());
        if (!init) {
            LogUtil.e("酷控初始化异常");
        }
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_ir_device_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the hub's friendly name each time the fragment resumes.
        HHMainActivity.getInstance().getSupportActionBar().setTitle(_deviceModel.getDevice().getFriendlyName());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initView() {
        super.initView();
        ImageButton addButton = (ImageButton) view.findViewById(R.id.add_button);
        addButton.setOnClickListener(this);

        _recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.recycler_view);
        _recyclerView.setHasFixedSize(true);
        // Create the layout manager
        switch (HHMainActivity.getUIConfig()._listStyle) {
            case List:
            case ExpandingList:
                _layoutManager = new LinearLayoutManager(getActivity());
                break;
            case Grid:
                // Use the grid_width integer resource to determine the number of
                // columns in our grid view
                Resources res = getResources();
                int numCols = res.getInteger(R.integer.grid_width);
                Log.d("COLS", "Columns: " + numCols);
                _layoutManager = new GridLayoutManager(getActivity(), numCols);
                break;
            default:
                break;
        }
        _recyclerView.setLayoutManager(_layoutManager);

        // Create the adapter for the IR device list
        _adapter = new HHIrDeviceListAdapter(new OnItemClickListener<IrDeviceBean>() {
            @Override
            public void onItemClick(IrDeviceBean bean, int position) {
                Fragment nextF = null;
                // Types 1 and 2 fall through to the same TV controller; 8 opens the fan, 5 the AC
                // and 10 the light controller; any other code does nothing on tap.
                switch (bean.getSubdevice_typeID()) {
                    case 1:
                        // 电视机顶盒
                    case 2:
                        // 电视
                        nextF = HHTvControllerFragment.newInstance(_deviceModel, bean);
                        HHMainActivity.getInstance().pushFragment(nextF);
                        break;
                    case 8:
                        // 风扇
                        nextF = HHFanControllerFragment.newInstance(_deviceModel, bean);
                        HHMainActivity.getInstance().pushFragment(nextF);
                        break;
                    case 5:
                        // 空调
                        nextF = HHAcControllerFragment.newInstance(_deviceModel, bean);
                        HHMainActivity.getInstance().pushFragment(nextF);
                        break;
                    case 10:
                        // 灯
                        nextF = HHLightControllerFragment.newInstance(_deviceModel, bean);
                        HHMainActivity.getInstance().pushFragment(nextF);
                        break;
                    default:
                        break;
                }
            }
        });
        // A long press is the only way to delete here, and it always goes through the confirmation
        // in deleteDevice.
        _adapter.setOnItemLongClickListener(new OnItemLongClickListener<IrDeviceBean>() {
            @Override
            public void onItemLongClick(IrDeviceBean bean, int position) {
                deleteDevice(bean);
            }
        });
        _recyclerView.setEmptyView(view.findViewById(R.id.empty));
        _recyclerView.setAdapter(_adapter);

        // Null means nothing is cached for this hub; an empty list counts as cached and is shown
        // without a request.
        List<IrDeviceBean> list = IrDeviceManager.sharedInstance().irDevicesForDsn(_deviceModel.getDevice().getDsn());
        if (list != null) {
            _adapter.setData(list);
        } else {
            HHMainActivity.getInstance().showWaitDialog(null, null);

            HHApiClient.getInstance().getAllIrDevice(_deviceModel.getDevice().getDsn()).subscribe(new Consumer<List<IrDeviceBean>>() {
                @Override
                public void accept(List<IrDeviceBean> deviceBeen) throws Exception {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    // The fetched list is shown first and then merged into the cache, so later
                    // visits and deleteDevice read it from there.
                    _adapter.setData(deviceBeen);
                    IrDeviceManager.sharedInstance().mergeIrDevices(_deviceModel.getDevice().getDsn(), deviceBeen);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Errors are logged and shown in a short message. Nothing is cached, so the
                    // next visit requests the list again.
                    HHMainActivity.getInstance().dismissWaitDialog();
                    throwable.printStackTrace();
                    Toast.makeText(HHMainActivity.getInstance(), String.valueOf(throwable.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onClickHandler(View v) {
        int id = v.getId();
        // The add button opens the type picker for this hub; every other id goes to the inherited
        // handler.
        if (id == R.id.add_button) {
            HHIrDeviceTypeFragment fragment = HHIrDeviceTypeFragment.newInstance(_deviceModel);
            HHMainActivity.getInstance().pushFragment(fragment);
        } else {
            super.onClickHandler(v);
        }
    }

    //删除子设备
    protected void deleteDevice(final IrDeviceBean _irDevice) {
        // Nothing is sent until the user confirms; Cancel just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_MSG_unregisterConfirmBody)
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HHMainActivity.getInstance().showWaitDialog(R.string.deviceDetail_text_unregistingDevice, R.string.deviceDetail_MSG_waitingUnregisterBody);
                        HHApiClient.getInstance().deleteIrDevice(_irDevice).subscribe(new Consumer<HttpResultBase>() {
                            @Override
                            public void accept(HttpResultBase httpResultBase) throws Exception {
                                HHMainActivity.getInstance().dismissWaitDialog();
                                Toast.makeText(getContext(), R.string.deviceDetail_MSG_unregisterSuccess, Toast.LENGTH_SHORT).show();

                                // The cache changes only after the server confirms, the adapter is
                                // reloaded from the cache so both match, and the schedule handler
                                // then gets the sub-device id and the hub id.
                                IrDeviceManager.sharedInstance().deleteIrDevice(_deviceModel.getDevice().getDsn(), _irDevice.getSubdevice_id());
                                _adapter.setData(IrDeviceManager.sharedInstance().irDevicesForDsn(_deviceModel.getDevice().getDsn()));
                                DeleteIrSubDeviceScheduleHandler.getInstance().startScheduleHandler(_irDevice.getSubdevice_id(), _irDevice.getDevice_id());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the cache and the list stay unchanged and a failure
                                // toast is shown.
                                HHMainActivity.getInstance().dismissWaitDialog();
                                throwable.printStackTrace();
                                Toast.makeText(getContext(), R.string.deviceDetail_MSG_unregisterFailed, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }).setNegativeButton(R.string.App_BTN_Cancel, null).create()
                .show();
    }
}
