/*
 * Shows a full-screen dialog that lists the account's devices so the user can pick some to add as
 * automation actions. newInstance puts the actions that already exist into the arguments.
 * onCreateView then calls initView, which builds the visible list from the device manager. That
 * list leaves out devices already among those actions and leaves out IR controllers. Tapping a
 * row's select icon adds or removes a new action entry in mCurSelectDeviceList. Save hands only
 * those newly picked entries to the target fragment through onActivityResult, then closes the
 * dialog.
 */
package com.pelvelin.smarthome.smart.automation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.OEMInfo;
import com.pelvelin.jumppointsdk.AutomationAllInfoBean;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHAutomationActionsDialog extends DialogFragment {
    private static final String LOG_TAG = "ActionsListFragment";

    /**
     * Bundle key under which newInstance stores the existing actions and initView reads them back.
     */
    public static final String OBJ_KEY = "Action";
    View rootView; //缓存的view

    Toolbar toolbar;
    ListView actions_lv;
    TextView actions_nodevicetv;
    private ArrayList<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX> mSelectedDeviceList; // 当前已经添加的设备列表
    SelectActionsAdapter mSelectActionsAdapter;
    private List<ViewModel> mShowDeviceList; // 当前显示的设备列表
    private ArrayList<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX> mCurSelectDeviceList; // 选择的设备列表

    /**
     * The list goes into the arguments rather than a field, so the fragment can still read it
     * after the system recreates it.
     */
    public static HHAutomationActionsDialog newInstance(ArrayList<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX> actions) {
        HHAutomationActionsDialog dialog = new HHAutomationActionsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(OBJ_KEY,actions);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A full-screen app theme instead of a floating dialog style.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must run before the dialog's content is set, which has not happened yet inside
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Stretches the dialog window to fill the screen in both directions.
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(p);

        rootView =  inflater.inflate(R.layout.hh_dialog_smart_actions, container, false);
        initView();
        // Runs after initView because it needs the toolbar set up there. Its navigation listener
        // replaces the one set in initView, and both only dismiss.
        setListener();
        return rootView;
    }

    private void initView() {
        mShowDeviceList = new ArrayList<>();
        mCurSelectDeviceList = new ArrayList<>();
        // Devices already used as actions. initShowList compares against this list to hide them.
        mSelectedDeviceList = (ArrayList<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX>) getArguments().getSerializable(OBJ_KEY);
        // Fills mShowDeviceList before the adapter is built. The adapter then shares that same
        // list object, and getView also indexes into it.
        initShowList();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.CND_text_addDevice);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.inflateMenu(R.menu.menu_save);

        actions_lv = (ListView) rootView.findViewById(R.id.actions_lv);
        actions_nodevicetv = (TextView) rootView.findViewById(R.id.actions_nodevicetv);
        mSelectActionsAdapter = new SelectActionsAdapter(getContext(), mShowDeviceList);
        actions_lv.setAdapter(mSelectActionsAdapter);
        // When every device is hidden or there are no devices, only the empty-state text shows.
        if (mShowDeviceList.size()>0){
            actions_nodevicetv.setVisibility(View.GONE);
        }else {
            actions_nodevicetv.setVisibility(View.VISIBLE);
        }
    }

    private void initShowList() {
        // Every device the device manager knows, wrapped as view models.
        List<ViewModel> chooseList = ViewModel.fromDeviceList(AMAPCore.sharedInstance().getDeviceManager().getDevices());
        mShowDeviceList.clear();
        if (chooseList != null && chooseList.size() > 0) {
            for(int i=0; i<chooseList.size(); i++) {
                ViewModel chooseTmp = chooseList.get(i);
                // Matches by DSN. A device that already has an action is skipped, so it can't be
                // added twice.
                AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX selectTmp = isSelectedInList(chooseTmp.getDevice().getDsn(), mSelectedDeviceList);
                if(selectTmp == null) {
                    //这里不显示红外控制器
                    OEMInfo.HHDeviceType type = OEMInfo.deviceTypeFromOEMMode(chooseTmp.getDevice().getOemModel());
                    // The empty branch drops IR controllers. Every other unmatched device is
                    // shown.
                    if (type == OEMInfo.HHDeviceType.IrController) {
                    } else {
                        mShowDeviceList.add(chooseTmp);
                    }
                }
            }
        }
    }

    /**
     * Scans the list in order and returns the first action whose DSN equals the given one. It
     * returns null when nothing matches, including when the list is empty.
     */
    private AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX isSelectedInList(String dsn, ArrayList<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX> list) {
        for (AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX action : list) {
            if (action.getDsn("").equals(dsn)) {
                return action;
            }
        }

        return null;
    }

    private void setListener() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.action_save) { //保存
                    setData();
                    dismiss();
                }
                // Returns false for every item, including save.
                return false;
            }
        });

        //监听actionBar的actionHome
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void setData() {
        // With no target fragment, nothing is delivered. The save handler still dismisses the
        // dialog, so the picks are lost.
        if (getTargetFragment() == null)
            return;

        Intent output = new Intent();
        // Carries only the devices picked in this dialog, not the existing actions passed to
        // newInstance.
        output.putExtra("AUTOMATION_ACTIONS_VALUE", mCurSelectDeviceList);
        //这里第一个参数是请求码，第二个是返回标识符
        getTargetFragment().onActivityResult(10010, 10010, output);
    }

    /**
     * Only defers to the default handling. Toolbar clicks are handled in setListener.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each entry of mShowDeviceList to a row showing the device's name and a toggle icon.
     */
    public class SelectActionsAdapter extends ArrayAdapter<ViewModel> {


        public SelectActionsAdapter(Context context, List<ViewModel> list){
            super(context, R.layout.hh_item_selectactions, list);
        }

        @Override
        public @NonNull
        View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row inflates its views once and caches them in a ViewHolder tag. A recycled
            // row reuses the tag instead of calling findViewById again.
            if (convertView == null){
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.hh_item_selectactions, null);
                viewHolder.sa_icon = (ImageView) convertView.findViewById(R.id.sa_icon);
                viewHolder.sa_name = (TextView) convertView.findViewById(R.id.sa_name);
                viewHolder.sa_selectiv = (ImageView) convertView.findViewById(R.id.sa_selectiv);
            convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ViewModel viewModel = mShowDeviceList.get(position);
            viewHolder.sa_name.setText(viewModel.getDevice().getFriendlyName());
            // Shown as picked when the device is in mCurSelectDeviceList.
            viewHolder.sa_selectiv.setSelected(isSelectedInList(viewModel.getDevice().getDsn(), mCurSelectDeviceList) != null);
            // The listener is replaced on every bind so it captures this position's view model.
            // Otherwise a recycled row would toggle the device it showed earlier.
            viewHolder.sa_selectiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX selectTmp = isSelectedInList(viewModel.getDevice().getDsn(), mCurSelectDeviceList);
                    if(selectTmp != null) {
                        //删除
                        viewHolder.sa_selectiv.setSelected(false);
                        // Removes that exact entry, which was found by DSN.
                        mCurSelectDeviceList.remove(selectTmp);
                    } else {
                        //添加
                        viewHolder.sa_selectiv.setSelected(true);
                        // A new action entry built from the device's DSN, its observable property
                        // name and a metadata value of "0".
                        AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX device = new AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX();
                        device.setDsn(viewModel.getDevice().getDsn());
                        device.setPropertyKey(viewModel.getObservablePropertyName());
                        device.setMetadataValue("0");
                        mCurSelectDeviceList.add(device);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView sa_icon;
            TextView sa_name;
            ImageView sa_selectiv;
        }
    }
}
