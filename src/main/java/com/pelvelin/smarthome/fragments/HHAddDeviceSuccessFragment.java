/*
 * Shows the final "setup complete" screen after a device has been added. newInstance packs a
 * device name, two flags and a DSN into the arguments, and onCreate reads them back. If the core
 * singleton or its device manager is missing, onCreate returns to the root screen instead.
 * onCreateView then sets the title, the two tip texts and a two-entry voice assistant list.
 * Picking an assistant returns to root and hands the chosen entry through mHandler to the main
 * activity. The skip button returns to root and, when the IR flag is set, opens the IR list screen
 * for the device with the stored DSN.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.HHMenuHandler;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.fragments.IrController.HHDevDetailIrListFragment;
import com.pelvelin.smarthome.fragments.adapters.HHVoiceControlWizardAdapter;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.pelvelin.smarthome.fragments.schedulehandler.ClearDeviceSchedule;
import com.pelvelin.smarthome.util.ReplaceUtil;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * CND AddDeviceSuccess
 */

public class HHAddDeviceSuccessFragment extends HHAppFragment implements View.OnClickListener {
    private static final String LOG_TAG = "HHAddDeviceSuccessFragment";
    /**
     * Argument keys shared by newInstance and onCreate, so a value written under one key is read
     * back under the same key.
     */
    public static final String DEVICENAME ="DEVICENAME";
    public static final String SHOWDEVICENAME ="SHOWDEVICENAME";
    public static final String ISGOTOIRDEVICEUI ="ISGOTOIRDEVICEUI";
    public static final String DEVICEDSN ="DEVICEDSN";


    /**
     * initView finds its child views through this field rather than its parameter, so onCreateView
     * must assign it before calling initView.
     */
    private View mView;
    protected String mSaveDeviceName;
    /**
     * Both flags default to false and keep that value when onCreate returns early, so the IR
     * branch of the skip button is then skipped.
     */
    protected boolean isShowDeviceName = false;
    protected boolean isGotoIRDeviceUI = false;
    private TextView success_tipsTv,config_suceesstv;
    private List<HHVoiceControlWizardAdapter.VoiceControlWizardBean> mVCWBeans;
    private HHVoiceControlWizardAdapter mAdapter;
    /**
     * Stays empty unless onCreate reaches the argument reads, and is only used to look up the
     * device for the IR screen.
     */
    private String mDeviceDSN = "";
    /**
     * Values of Message.what understood by mHandler below.
     */
    private final int MSG_UNSUPPORTDEVICE = 0;
    private final int MSG_GOTOVOICE = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage and the delayed runnables posted to it run on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UNSUPPORTDEVICE:

                    break;
                // msg.obj holds the VoiceControlWizardBean chosen in the list, passed unchanged to
                // the main activity.
                case MSG_GOTOVOICE:
                    msgHandlerGotoVoiceGuide(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void msgHandlerGotoVoiceGuide(Object obj) {
        HHMainActivity.getInstance().msgHandlerGotoVoiceGuide(obj);
    }

    public HHAddDeviceSuccessFragment() {
    }

    /**
     * Storing the values in the arguments Bundle lets the framework hand them back if it recreates
     * the fragment, where plain fields would be lost.
     */
    public static HHAddDeviceSuccessFragment newInstance(String deviceName,boolean isShowDeviceName,boolean isGotoIRDeviceUI,
                                                  String deviceDSN) {
        HHAddDeviceSuccessFragment fragment = new HHAddDeviceSuccessFragment();
        Bundle args = new Bundle();
        args.putString(DEVICENAME, deviceName);
        args.putBoolean(SHOWDEVICENAME, isShowDeviceName);
        args.putBoolean(ISGOTOIRDEVICEUI, isGotoIRDeviceUI);
        args.putString(DEVICEDSN, deviceDSN);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // The pop to root is posted to the main looper rather than run here, so the back stack
        // changes after this fragment has finished being created; returning skips the argument
        // reads.
        AMAPCore core = AMAPCore.sharedInstance();
        if (core == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            return;
        } else if (core.getDeviceManager() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            return;
        }

        // getArguments() is only filled by newInstance, so creating this fragment through the bare
        // constructor would fail here.
        mSaveDeviceName = getArguments().getString(DEVICENAME);
        isShowDeviceName = getArguments().getBoolean(SHOWDEVICENAME);
        isGotoIRDeviceUI = getArguments().getBoolean(ISGOTOIRDEVICEUI);
        mDeviceDSN = getArguments().getString(DEVICEDSN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.hh_fragment_adddevice_succes, container, false);
        initView(mView);

        return mView;
    }

    protected void initView(View view){

        success_tipsTv = (TextView) mView.findViewById(R.id.success_tipsTv);
        config_suceesstv = (TextView) mView.findViewById(R.id.config_suceesstv);

        // The voice button is hidden, which leaves the list built in initVoiceView as the visible
        // route to voice setup; the other button is relabelled as skip.
        Button btn1 = (Button) mView.findViewById(R.id.config_voiceControlBtn);
        btn1.setVisibility(View.GONE);
        Button btn2 = (Button) mView.findViewById(R.id.config_ignoreBtn);
        btn2.setText(R.string.CND_BTN_skip);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);

        // Sets the action bar title before the texts are filled in.
        showView();
        String strSuccess = "";
        String strVoice = "";
        // With isShowDeviceName the stored name is substituted into both tip strings; otherwise
        // SelectDeviceType.showCompleteTips fills them in from the resource ids and the context.
        if (isShowDeviceName) {
            strSuccess = SelectDeviceType.replaceValue(getString(R.string.CND_text_successTips), mSaveDeviceName);
            strVoice = SelectDeviceType.replaceValue(getString(R.string.CND_text_successTipVoice), mSaveDeviceName);
        }
        else {
            strSuccess = SelectDeviceType.showCompleteTips(R.string.CND_text_successTips, getContext());
            strVoice = SelectDeviceType.showCompleteTips(R.string.CND_text_successTipVoice, getContext());
        }

        success_tipsTv.setText(strSuccess);
        config_suceesstv.setText(strVoice);

        initViewValue();

        initVoiceView();
    }

    /**
     * Builds exactly two fixed entries, Alexa with type 1 and Google Home with type 2, each with a
     * name, icon and app package; their order in mVCWBeans is the order of the rows.
     */
    private void initVoiceView() {

        ListView listView = (ListView) mView.findViewById(R.id.config_voiceControllv);
        mVCWBeans = new ArrayList<>();

        HHVoiceControlWizardAdapter.VoiceControlWizardBean vcwBeanA = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        vcwBeanA.setmVCWName("Amazon Alexa");
        vcwBeanA.setmVCWType(1);
        vcwBeanA.setmVCWResourceId(R.drawable.hh_icon_alexa);
        vcwBeanA.setmVCWPackage("com.amazon.dee.app");
        mVCWBeans.add(vcwBeanA);

        HHVoiceControlWizardAdapter.VoiceControlWizardBean vcwBeanG = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        vcwBeanG.setmVCWName("Google Home");
        vcwBeanG.setmVCWPackage("com.google.android.apps.chromecast.app");
        vcwBeanG.setmVCWType(2);
        vcwBeanG.setmVCWResourceId(R.drawable.hh_icon_google);
        mVCWBeans.add(vcwBeanG);

        mAdapter = new HHVoiceControlWizardAdapter(getContext(), mVCWBeans);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // back to root fragment
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        HHMainActivity.getInstance().popBackstackToRoot();
                    }
                });

                // The row position indexes mVCWBeans directly, which holds because the adapter was
                // built from the same list.
                HHVoiceControlWizardAdapter.VoiceControlWizardBean temp = mVCWBeans.get(position);
                Message msg = new Message();
                msg.what = MSG_GOTOVOICE;
                msg.obj = temp;
                mHandler.sendMessageDelayed(msg, 0);
            }
        });

    }

    private void initViewValue(){
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.config_voiceControlBtn){
            // Shows the device list first, then schedules the voice wizard from the executor
            // thread through mHandler with a 500 ms delay, so the wizard call itself runs on
            // mHandler's thread.
            HHMainActivity.getInstance().showDeviceList();
            // load voice guide data init

            PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HHMenuHandler.handleVocieControlWizard(true);
                        }
                    }, 500);
                }
            });


        }else  if(v.getId() == R.id.config_ignoreBtn){
            // back to root fragment
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            // Posted after the pop to root, so on the main looper it runs later and the IR list
            // screen is pushed on top of the root screen.
            if(isGotoIRDeviceUI){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Looks the device up again by the DSN from the arguments, then asks the
                        // session's view model provider for the model the IR list screen is built
                        // from.
                        final AylaDevice device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(mDeviceDSN);
                        final ViewModel viewModel =
                                AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(device);
                        HHMainActivity.getInstance().pushFragment(HHDevDetailIrListFragment.newInstance(viewModel));
                    }
                });
            }
        }
    }

    private void showView() {
        // Builds the action bar title from the complete-setup string, with an empty string as the
        // substituted value.
        String title = ReplaceUtil.replaceValue(getString(R.string.CND_text_completeSetup), "");
        updateActionBarInfo(HHMainActivity.getInstance(), title);
    }

    /**
     * Runs on the shared executor rather than the UI thread: it looks up the device by DSN, gets
     * its view model, and starts a ClearDeviceSchedule for the model's device.
     */
    private void clearDeviceSchedule(final String dsn) {
        PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final AMAPCore amapCore = AMAPCore.sharedInstance();
                final AylaDevice device = amapCore.getDeviceManager().deviceWithDSN(dsn);
                ViewModel vm = amapCore.getSessionParameters().viewModelProvider.viewModelForDevice(device);
                ClearDeviceSchedule clearDeviceScheduleHandler = new ClearDeviceSchedule(vm.getDevice());
                clearDeviceScheduleHandler.startClearSchedule();
            }
        });
    }
}
