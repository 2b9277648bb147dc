/*
 * Builds one automation (a name, its trigger conditions and the device actions it runs) and sends
 * it to JPAutomationManager to add, update or delete it. newInstance puts a positive id into the
 * arguments. initView reads that id, starts fetchAuto when it is set, and creates the condition
 * and action lists that the bean and both ArrayAdapters share. Conditions come back from
 * HHConditionsActivity and device picks come back from HHAutomationActionsDialog, both through
 * onActivityResult, which edits those shared lists in place and refreshes the adapters. A
 * last-known location and its locality are read at view creation and written into the bean on
 * save, and every successful request pops this fragment.
 */
package com.pelvelin.smarthome.smart.automation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.jumppointsdk.AutoActions;
import com.pelvelin.jumppointsdk.AutoConditions;
import com.pelvelin.jumppointsdk.AutomationAllInfoBean;
import com.pelvelin.jumppointsdk.JPAutomationManager;
import com.pelvelin.jumppointsdk.JPNetworkHandler;
import com.pelvelin.smarthome.HHConditionsActivity;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.PelvelinDevice;
import com.pelvelin.smarthome.fragments.HHAppFragment;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.sunvalley.sunhome.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HHEditAutomationFragment extends HHAppFragment {
    private static final String LOG_TAG = "HHEditAutomation";
    /**
     * Bundle key for the automation id. newInstance stores it only for ids above zero, so for any
     * other id initView leaves mAutoID at -1.
     */
    private static final String OBJ_KEY = "automation_obj";

    private View _root;
    private EditText auto_nameet;
    private ImageView auto_add_conditionsbtn;
    private ImageView auto_add_actionsbtn;
    private ListView auto_cond_lv, auto_actions_lv;
    private Button auto_deleteBtn;

    private ConditionsListAdapter mConditionsListAdapter;
    private ActionsListAdapter mActionsListAdapter;

    private AlertDialog _alertDialog;

    /**
     * The object sent on save. Its data bean holds the same list instances as mConditionsBeanList
     * and mActionsBeanList, so edits to those lists go straight into the request.
     */
    private AutomationAllInfoBean mAutomationAllInfoBean;
    private AutomationAllInfoBean.DataBean mDataBean;
    private List<AutomationAllInfoBean.DataBean.ConditionsBean> mConditionsBeanList;
    private List<AutomationAllInfoBean.DataBean.ActionsBean> mActionsBeanList;
    /**
     * DetailBeanX entries already chosen as actions, passed to the action dialog. autoActions adds
     * every returned entry, so one DSN can appear here more than once.
     */
    private ArrayList<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX> mSelectedDevcieList;

    private HHAutomationActionsDialog mAutomationActionsDialog;

    /**
     * Condition property code most recently returned by the conditions screen.
     */
    private String mAutoValue;
    /**
     * -1 means a new automation. Any other value makes initView fetch it and show the delete
     * button, and makes saveAuto update instead of add.
     */
    private int mAutoID = -1;

    /**
     * Both coordinates stay 0 until a location is found. saveAuto sends them with string
     * concatenation, so a missing fix goes out as "0.0".
     */
    private double mLat = 0;
    private double mLng = 0;
    /**
     * Locality from Geocoder. It stays empty until loadAddressName or showLocation sets it, and
     * getAddress returns "" when geocoding fails.
     */
    private String mAddressName ="";



    /**
     * Example: newInstance(7) stores 7 under OBJ_KEY. newInstance(0) or newInstance(-1) sets no
     * arguments at all, which gives the create form.
     */
    public static HHEditAutomationFragment newInstance(int autoId) {
        HHEditAutomationFragment fragment = new HHEditAutomationFragment();
        if (autoId > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(OBJ_KEY, autoId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the save item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.smart_text_automations);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, not only save, so no other handler sees any menu selection
        // from this fragment.
        if (item.getItemId() == R.id.action_save) {
            saveAuto();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 10030 carries a condition code under AUTO_COND_VALUE, and an empty code is
        // ignored. Result 10010 carries the device list picked in the action dialog.
        if (resultCode == 10030) {
            String s = data.getStringExtra("AUTO_COND_VALUE");
            if (!s.equals("")) {
                mAutoValue = s;
                autoConditions();
            }
        } else if (resultCode == 10010) {
            // Unchecked cast of the serialized extra back to the list type the dialog put into it.
            List<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX> tmpDetailBeanXlist = (List<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX>) data.getSerializableExtra("AUTOMATION_ACTIONS_VALUE");

            autoActions(tmpDetailBeanXlist);
        }
    }

    /**
     * Keeps at most one condition of type "10". Example: if the list holds a type "10" condition
     * with code A and B comes back, that same bean now holds B and the list size stays the same.
     * Otherwise a new bean with code B is appended.
     */
    private void autoConditions() {
        int type = mAutoID;

        AutomationAllInfoBean.DataBean.ConditionsBean conditionsBean;
        if ((conditionsBean = isExistSameCondition("10")) == null) {
            conditionsBean = new AutomationAllInfoBean.DataBean.ConditionsBean();
            conditionsBean.setCondType("10");

            AutomationAllInfoBean.DataBean.ConditionsBean.DetailBean detailBean = new AutomationAllInfoBean.DataBean.ConditionsBean.DetailBean();
            detailBean.setPropertyCode(mAutoValue);
            conditionsBean.setDetail(detailBean);
            mConditionsBeanList.add(conditionsBean);
        } else {
            conditionsBean.getDetail().setPropertyCode(mAutoValue);
        }

        mConditionsListAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first condition whose type equals condType, or null when there
     * is none or the list is empty.
     */
    private AutomationAllInfoBean.DataBean.ConditionsBean isExistSameCondition(String condType) {
        for (AutomationAllInfoBean.DataBean.ConditionsBean conditionsBean : mConditionsBeanList) {
            if (conditionsBean.getCondType().equals(condType)) {
                return conditionsBean;
            }
        }

        return null;
    }

    /**
     * For each returned device whose DSN is not already in mSelectedDevcieList, appends a
     * device_control action. The action copies the DSN, property key and metadata value and sets
     * an empty property code. Devices already selected keep their existing action and metadata.
     */
    private void autoActions(List<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX> detailBeanXList) {
        AutomationAllInfoBean.DataBean.ActionsBean actionsBean;
        for (AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX detailBeanX : detailBeanXList) {
            // The check reads the selection as it was before this call, because the returned list
            // is only merged into it after the loop.
            if ((isSelectedInList(detailBeanX.getDsn(""), mSelectedDevcieList) == null)) {
                actionsBean = new AutomationAllInfoBean.DataBean.ActionsBean();
                actionsBean.setActionType(AutoActions.AutoActionType.device_control.stringValue());

                AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX detailBeanX1 = new AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX();
                detailBeanX1.setDsn(detailBeanX.getDsn(""));
                detailBeanX1.setPropertyCode("");
                detailBeanX1.setPropertyKey(detailBeanX.getPropertyKey());
                detailBeanX1.setMetadataValue(detailBeanX.getMetadataValue());

                actionsBean.setDetail(detailBeanX1);
                mActionsBeanList.add(actionsBean);
            }
        }

        // Every returned entry is appended, including DSNs already present. This is why the
        // long-click delete loops until no entry with that DSN is left.
        mSelectedDevcieList.addAll(detailBeanXList);
        mActionsListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first entry in deviceList whose getDsn("") equals dsn, or null.
     */
    private AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX isSelectedInList(String dsn, List<AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX> deviceList) {
        for (AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX detailBeanX : deviceList) {
            if (detailBeanX.getDsn("").equals(dsn)) {
                return detailBeanX;
            }
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _root = inflater.inflate(R.layout.hh_fragment_edit_automation, container, false);

        initView();

        // Runs after initView, which has already read the last known location, so this check only
        // acts on the provider state and permission. It may show a dialog, or request the
        // permission and pop back to root.
        checkPermissions();

        return _root;
    }

    private void initView() {
        if (getArguments() != null) {
            // Reads the id that newInstance stored under OBJ_KEY.
            mAutoID = getArguments().getInt(OBJ_KEY);
        }
        if (mAutoID != -1) {
            // The request starts before the lists below exist. Its success callback clears and
            // refills them, so it depends on being delivered after initView returns.
            fetchAuto();
        }

        // These list instances are shared by the fragment fields, the bean and the adapters. They
        // must be changed in place and never replaced, or save and the display would drift apart.
        mSelectedDevcieList = new ArrayList<>();

        mAutomationAllInfoBean = new AutomationAllInfoBean();
        mDataBean = new AutomationAllInfoBean.DataBean();
        // Default status for a new automation. fetchAuto overwrites it with the stored value.
        mDataBean.setStatus("1");
        mAutomationAllInfoBean.setData(mDataBean);

        mConditionsBeanList = new ArrayList<>();
        mAutomationAllInfoBean.getData().setConditions(mConditionsBeanList);
        mActionsBeanList = new ArrayList<>();
        mAutomationAllInfoBean.getData().setActions(mActionsBeanList);

        auto_nameet = _root.findViewById(R.id.auto_nameet);
        auto_add_conditionsbtn = _root.findViewById(R.id.auto_add_conditionsbtn);
        auto_cond_lv = _root.findViewById(R.id.auto_cond_lv);
        mConditionsListAdapter = new ConditionsListAdapter(getContext(), mConditionsBeanList);
        auto_cond_lv.setAdapter(mConditionsListAdapter);

        auto_add_actionsbtn = _root.findViewById(R.id.auto_add_actionsbtn);
        auto_actions_lv = _root.findViewById(R.id.auto_actions_lv);
        mActionsListAdapter = new ActionsListAdapter(getContext(), mActionsBeanList);
        auto_actions_lv.setAdapter(mActionsListAdapter);

        auto_deleteBtn = _root.findViewById(R.id.auto_deleteBtn);
        auto_deleteBtn.setOnClickListener(onClickListener);

        auto_add_conditionsbtn.setOnClickListener(onClickListener);
        auto_add_actionsbtn.setOnClickListener(onClickListener);
        auto_actions_lv.setOnItemLongClickListener(onItemLongClickListener);

        auto_cond_lv.setOnItemClickListener(onItemClickListener);
        auto_cond_lv.setOnItemLongClickListener(onItemLongClickListener);

        // Delete is offered only for an existing automation. A new one has nothing on the server
        // to delete.
        if (mAutoID != -1) {
            auto_deleteBtn.setVisibility(View.VISIBLE);
        }

        // Get LocationManager object from System Service LOCATION_SERVICE
        initLocationManager();
    }

    /**
     * On success it reads the manager's cached result and loads it into this fragment's own bean,
     * lists and name field.
     */
    private void fetchAuto() {
        JPNetworkHandler.getInstance().getJPAutomationManager().fetchOneAutomationAllInfo(mAutoID, new JPAutomationManager.AutoRequestListener() {
            @Override
            public void autoRequestSuccess() {
                AutomationAllInfoBean automationAllInfoBean = JPNetworkHandler.getInstance().getJPAutomationManager().getmAutomationAllInfoBean();
                mConditionsBeanList.clear();
                mConditionsBeanList.addAll(automationAllInfoBean.getData().getConditions());

                mActionsBeanList.clear();
                AMAPCore amAPCore = AMAPCore.sharedInstance();
                // Actions whose DSN has no device in the AMAPCore device manager are skipped. They
                // are left out of the form, and an update then sends the list without them.
                for (AutomationAllInfoBean.DataBean.ActionsBean actionsBean: automationAllInfoBean.getData().getActions()) {
                    AylaDevice aylaDevice = amAPCore.getDeviceManager().deviceWithDSN(actionsBean.getDetail().getDsn(""));
                    if (aylaDevice == null) {
                        continue;
                    }

                    mActionsBeanList.add(actionsBean);
                    // Records each kept device as already selected, so the action dialog and
                    // autoActions treat it as picked.
                    mSelectedDevcieList.add(actionsBean.getDetail());
                }

                // Copies field by field instead of replacing the data bean, so the shared lists
                // stay attached. City, lat and lng are not copied; saveAuto fills them from the
                // current location.
                mAutomationAllInfoBean.getData().setId(automationAllInfoBean.getData().getId());
                mAutomationAllInfoBean.getData().setName(automationAllInfoBean.getData().getName());
                mAutomationAllInfoBean.getData().setAlgo(automationAllInfoBean.getData().getAlgo());
                mAutomationAllInfoBean.getData().setDelFlag(automationAllInfoBean.getData().getDelFlag());
                mAutomationAllInfoBean.getData().setCreatedOn(automationAllInfoBean.getData().getCreatedOn());
                mAutomationAllInfoBean.getData().setModifiedOn(automationAllInfoBean.getData().getModifiedOn());
                mAutomationAllInfoBean.getData().setImgPath(automationAllInfoBean.getData().getImgPath());
                mAutomationAllInfoBean.getData().setStatus(automationAllInfoBean.getData().getStatus());

                auto_nameet.setText(mAutomationAllInfoBean.getData().getName());

                mActionsListAdapter.notifyDataSetChanged();
                mConditionsListAdapter.notifyDataSetChanged();
            }

            // On failure the error is shown and the form is closed, since it holds no automation
            // id to update or delete.
            @Override
            public void autoRequestFailed(String errorInfo) {
                // The reply can arrive after the fragment is detached. Without this guard
                // getContext and getFragmentManager would have no host.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT).show();
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * One listener for the delete, add-condition and add-action views, dispatched by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.auto_deleteBtn) {
                deleteAuto();
            } else if (view.getId() == R.id.auto_add_conditionsbtn) {
                Intent intent = new Intent(getActivity(), HHConditionsActivity.class);
                // An empty AUTO_COND opens the conditions screen for a new condition. An item
                // click passes the existing code instead.
                intent.putExtra("AUTO_COND", "");
                getActivity().startActivityForResult(intent, 10030);
            } else if (view.getId() == R.id.auto_add_actionsbtn) {
                // The dialog receives the current selection. The target fragment and request code
                // 10010 let its result come back to onActivityResult here.
                mAutomationActionsDialog = HHAutomationActionsDialog.newInstance(mSelectedDevcieList);
                mAutomationActionsDialog.setTargetFragment(HHEditAutomationFragment.this, 10010);
                mAutomationActionsDialog.show(getFragmentManager(), HHEditAutomationFragment.class.getSimpleName());
            }
        }
    };

    /**
     * Only the condition list uses this listener. A tap reopens the conditions screen with that
     * row's property code.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (adapterView.getId() == R.id.auto_cond_lv) {
                String propertyCode = mConditionsBeanList.get(position).getDetail().getPropertyCode();
                Intent intent = new Intent(getActivity(), HHConditionsActivity.class);
                intent.putExtra("AUTO_COND", propertyCode);
                getActivity().startActivityForResult(intent, 10030);
            }
        }
    };

    /**
     * Shared by both lists. finalLvId 0 deletes from conditions and 1 deletes from actions. Any
     * other list falls back to 0 with an empty message.
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String titleString = getString(R.string.App_BTN_Delete), msgString = "";
            final int finalLvId;
            if (adapterView.getId() == R.id.auto_cond_lv) {
                finalLvId = 0;
                msgString = getString(R.string.smart_MSG_deleteCondition);
            } else if (adapterView.getId() == R.id.auto_actions_lv) {
                finalLvId = 1;
                msgString = getString(R.string.smart_MSG_deleteAction);
            } else {
                finalLvId = 0;
            }
            builder.setIcon(R.drawable.icon_sunhome).setTitle(titleString).setMessage(msgString).setPositiveButton(R.string.App_BTN_OK, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (finalLvId == 0) {
                        // Removes by the position captured when the long click happened.
                        mConditionsBeanList.remove(position);
                        mConditionsListAdapter.notifyDataSetChanged();
                    } else {
                        // The matching DSN is removed from the selection before the action itself.
                        // That way the action picker no longer counts the device as chosen. Every
                        // match is removed.
                        String dsn = mActionsBeanList.get(position).getDetail().getDsn("");
                        AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX detailBeanX;
                        while ((detailBeanX = deleteSelectActionDetail(dsn)) != null) {
                            mSelectedDevcieList.remove(detailBeanX);
                        }
                        mActionsBeanList.remove(position);
                        mActionsListAdapter.notifyDataSetChanged();
                    }
                }
            }).setNegativeButton(R.string.App_BTN_Cancel, null).show();
            return true;
        }
    };

    /**
     * Checks run in this order: empty name, emoji, more than 32 characters, no conditions, no
     * actions. The first failure shows a toast and returns without a request. Example: a trimmed
     * 33-character name gets the name-tips toast.
     */
    private void saveAuto() {
        String s = auto_nameet.getText().toString().trim();
        if (s.equals("")) {
            Toast toast = Toast.makeText(getContext(), R.string.smart_text_inputAutoName, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (EmojiFilter.containsEmoji(s)) {
            Toast toast = Toast.makeText(getContext(), R.string.smart_text_automationNameTips, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (s.length() > 32) {
            Toast toast = Toast.makeText(getContext(), R.string.smart_text_automationNameTips, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // Reads the bean's lists, which are the same instances as mConditionsBeanList and
        // mActionsBeanList.
        if (mAutomationAllInfoBean.getData().getConditions().size() == 0) {
            Toast toast = Toast.makeText(getContext(), R.string.smart_MSG_setConditions, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (mAutomationAllInfoBean.getData().getActions().size() == 0) {
            Toast toast = Toast.makeText(getContext(), R.string.smart_MSG_setActions, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The trimmed name is saved. DelFlag and algo are set to "0" on every save, overwriting
        // any fetched values.
        mAutomationAllInfoBean.getData().setName(s);
        mAutomationAllInfoBean.getData().setDelFlag("0");
        mAutomationAllInfoBean.getData().setAlgo("0");
        /**
         * Update Location Info
         */
        mAutomationAllInfoBean.getData().setCity(mAddressName);
        mAutomationAllInfoBean.getData().setLat(mLat + "");
        mAutomationAllInfoBean.getData().setLng(mLng + "");
        // Update for a fetched automation, add for a new one. Each uses its own listener so
        // failures are reported differently.
        if (mAutoID != -1) {
            JPNetworkHandler.getInstance().getJPAutomationManager().updateAutomation(mAutomationAllInfoBean, updateRequestListener);
        } else {
            JPNetworkHandler.getInstance().getJPAutomationManager().addAutomation(mAutomationAllInfoBean, autoRequestListener);
        }
    }

    /**
     * Listener for adds. Any error text containing "409" is shown as the name-exists message, and
     * other errors are shown as raw text.
     */
    JPAutomationManager.AutoRequestListener autoRequestListener = new JPAutomationManager.AutoRequestListener() {
        @Override
        public void autoRequestSuccess() {
            requestSuccess();
        }

        @Override
        public void autoRequestFailed(String errorInfo) {
            if (errorInfo.contains("409")) {
                Toast toast = Toast.makeText(getContext(), R.string.smart_MSG_automationNameExist, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    };

    /**
     * Listener for updates. Errors are shown as raw text, with no special case for names.
     */
    JPAutomationManager.AutoRequestListener updateRequestListener = new JPAutomationManager.AutoRequestListener() {
        @Override
        public void autoRequestSuccess() {
            requestSuccess();
        }

        @Override
        public void autoRequestFailed(String errorInfo) {
            Toast toast = Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    /**
     * Listener for deletes. On success it leaves the form just as add and update do.
     */
    JPAutomationManager.AutoRequestListener deleteRequestListener = new JPAutomationManager.AutoRequestListener() {
        @Override
        public void autoRequestSuccess() {
            requestSuccess();
        }

        @Override
        public void autoRequestFailed(String errorInfo) {
            Toast toast = Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    /**
     * Asks for confirmation first. Only OK sends the request, and it sends the whole bean, which
     * holds the id copied in fetchAuto.
     */
    private void deleteAuto() {
        Log.d(LOG_TAG, "onDeleteScene");

        String msgString = getResources().getString(R.string.smart_MSG_confirmRemoveAutomation);
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_sunhome).setTitle(R.string.smart_MSG_deleteAuto).setMessage(msgString).setPositiveButton(R.string.App_BTN_OK, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                JPNetworkHandler.getInstance().getJPAutomationManager().deleteAutomation(mAutomationAllInfoBean, deleteRequestListener);
            }
        }).setNegativeButton(R.string.App_BTN_Cancel, null).create().show();
    }

    /**
     * Shared success path for add, update and delete. It hides the main activity's wait dialog and
     * pops this fragment off the back stack.
     */
    private void requestSuccess() {
        HHMainActivity.getInstance().dismissWaitDialog();
        getFragmentManager().popBackStack();
    }

    /**
     * Returns the first selected entry with this DSN, or null. The long-click handler calls it
     * repeatedly and removes each match until it returns null.
     */
    private AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX deleteSelectActionDetail(String dsn) {
        for (AutomationAllInfoBean.DataBean.ActionsBean.DetailBeanX detailBeanX : mSelectedDevcieList) {
            if (detailBeanX.getDsn("").equals(dsn)) {
                return detailBeanX;
            }
        }

        return null;
    }

    /**
     * Geocoder lookup for one result, returning its locality. It returns "" when there is no
     * result or on IOException. The lookup blocks, which is why loadAddressName calls it on a
     * worker thread.
     */
    public String getAddress(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(AMAPCore.sharedInstance().getContext(), Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if(addresses != null && addresses.size() > 0 ){
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Check permissions
     */

    private void checkPermissions() {
        checkLocationServices(HHMainActivity.getInstance());
    }

    /**
     * Returns true only when a provider is on and fine location is granted. With both providers
     * off it shows the settings dialog. With the permission missing it requests it with request
     * code 4 and then pops to the root fragment. checkPermissions ignores the return value.
     */
    private boolean checkLocationServices(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps_enabled && !network_enabled) {
            // The dialog is built once and reused, and the isShowing check keeps repeated calls
            // from stacking copies.
            if (_alertDialog == null) {
                _alertDialog = getAlertDialog(context);
            }
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        } else {
            if (ActivityCompat.checkSelfPermission(HHMainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(HHMainActivity.getInstance(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);

                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        HHMainActivity.getInstance().popBackstackToRoot();
                    }
                };

                // The Handler binds to the calling thread's Looper, here the main thread. The pop
                // to root runs 30 ms after the permission request is made.
                Handler h = new Handler();
                h.postDelayed(r, 30);
            }
        }

        return false;
    }

    /**
     * The positive button opens the system location source settings. Cancel only repeats the
     * location message as a toast.
     */
    private android.app.AlertDialog getAlertDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.APP_permissions_title_location));
        builder.setPositiveButton(context.getResources().getString(R.string.smart_text_openLocationSettings), new android.content.DialogInterface.OnClickListener() {

            public void onClick(android.content.DialogInterface dialog, int which) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(myIntent);
            }
        });
        builder.setNegativeButton(context.getString(android.R.string.cancel), new android.content.DialogInterface.OnClickListener() {

            public void onClick(android.content.DialogInterface dialog, int which) {
                Toast.makeText(context, context.getString(R.string.APP_permissions_title_location), Toast.LENGTH_SHORT).show();
            }
        });

        return builder.create();
    }

    /**
     * Location
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };
    /**
     * Seeds mLat, mLng and the city from a last known location. Nothing changes if both providers
     * are off, and nothing changes if no last location exists.
     */
    private void initLocationManager() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Criteria to select Location Service
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);       // Accuracy
        criteria.setAltitudeRequired(false);                // No altitude required
        criteria.setBearingRequired(false);                 // No bearing required
        criteria.setCostAllowed(true);                      // Cost is allowed
        criteria.setPowerRequirement(Criteria.POWER_LOW);   // Low power requirement

        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSEnabled && !isNetworkEnabled) {
            Toast.makeText(getActivity(), R.string.APP_permissions_title_location, Toast.LENGTH_SHORT).show();
        } else {
            // Get best Location Provider based on Criteria
            String provider = locationManager.getBestProvider(criteria, false);
            // Both coarse and fine permission are required. Otherwise requestScanPermissions is
            // called and the coordinates stay 0.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Get Current Location From Last Known of Location Provider
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    mLat = location.getLatitude();
                    mLng = location.getLongitude();
                    loadAddressName();
                } else {
                    // Get Currunt Location From Network Provider
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        mLat = location.getLatitude();
                        mLng = location.getLongitude();
                        loadAddressName();
                    }
                }
            } else {
                requestScanPermissions();
            }
        }
    }
    private void loadAddressName() {
        // Copies the coordinates into finals so the worker geocodes the values current at call
        // time, even if the fields change later.
        final double lat = mLat;
        final double lng = mLng;
        // Created on the calling thread, so the result is written to mAddressName on that thread's
        // Looper and not on the worker.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String name = getAddress(lat, lng);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAddressName = name;
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike loadAddressName, this geocodes inline on the thread that delivers the location
     * update.
     */
    private void showLocation(Location location) {
        /**
         * Store current location
         */
        mLat = location.getLatitude();
        mLng = location.getLongitude();
        mAddressName = getAddress(mLat, mLng);
    }

    /**
     * Conditions list Adapter
     */
    public class ConditionsListAdapter extends ArrayAdapter<AutomationAllInfoBean.DataBean.ConditionsBean> {
        public ConditionsListAdapter(Context context, List<AutomationAllInfoBean.DataBean.ConditionsBean> conditionsBeanList) {
            super(context, R.layout.hh_item_autocond_list, conditionsBeanList);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.hh_item_autocond_list, parent, false);
            }

            AutomationAllInfoBean.DataBean.ConditionsBean conditionsBean = getItem(position);

            TextView showtv = convertView.findViewById(R.id.autocond_showtv);
            // A code with no display string gives 0. Clearing the text first keeps a recycled row
            // from showing its previous condition.
            int resourceId = AutoConditions.getShowStirngID(conditionsBean.getDetail().getPropertyCode());
            showtv.setText("");
            if (resourceId != 0) {
                showtv.setText(resourceId);
            }

            return convertView;
        }
    }

    /**
     * Actions list Adapter
     */
    public class ActionsListAdapter extends ArrayAdapter<AutomationAllInfoBean.DataBean.ActionsBean> {
        public ActionsListAdapter(Context context, List<AutomationAllInfoBean.DataBean.ActionsBean> actionsBeans) {
            super(context, R.layout.hh_item_autoaction, actionsBeans);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.hh_item_autoaction, parent, false);
            }

            AutomationAllInfoBean.DataBean.ActionsBean actionsBeans = getItem(position);

            ImageView ivIcon = convertView.findViewById(R.id.aa_icon);
            TextView tvName = convertView.findViewById(R.id.aa_name);
            ImageView actionIv = convertView.findViewById(R.id.aa_actioniv);

            AMAPCore amapCore = AMAPCore.sharedInstance();
            // When the DSN has no device in the device manager, the row is returned as it is, with
            // no icon, name or toggle update.
            AylaDevice aylaDevice = amapCore.getDeviceManager().deviceWithDSN(actionsBeans.getDetail().getDsn(""));
            if (aylaDevice == null) {
                return convertView;
            }

            PelvelinDevice deviceViewModel = (PelvelinDevice) amapCore.getSessionParameters().viewModelProvider.viewModelForDevice(aylaDevice);

            deviceViewModel.loadDeviceImage(ivIcon);
            tvName.setText(aylaDevice.getFriendlyName());
            // "0" shows the toggle unselected. Any other value shows it selected.
            if (actionsBeans.getDetail().getMetadataValue().equals("0")) {
                actionIv.setSelected(false);
            } else {
                actionIv.setSelected(true);
            }
            // Tapping flips the bean's metadata between "0" and "1" in place, so the new state is
            // sent on the next save. Any other value is left unchanged by a tap.
            actionIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionsBeans.getDetail().getMetadataValue().equals("0")) {
                        actionsBeans.getDetail().setMetadataValue("1");
                        actionIv.setSelected(true);
                    } else if (actionsBeans.getDetail().getMetadataValue().equals("1")) {
                        actionsBeans.getDetail().setMetadataValue("0");
                        actionIv.setSelected(false);
                    }
                }
            });

            return convertView;
        }
    }
}
