/*
 * Runs a one-key infrared remote matching flow. The candidate remote ids from the arguments go to
 * a KKSingleMatchManager, which answers through one ISingleMatchResult callback with a group of
 * test keys, a matched remote id, a no-match, or an error. For each key, the user sends its pulse
 * to the hub and then says whether the appliance reacted. A "response" reports the key as working,
 * while "no response" moves to the next key or reports the whole group as failed. testKeyList and
 * mIndex hold the current group and position and are reset with each new group. On a match, IR
 * data is requested from the app server (falling back to the Kookong SDK plus an upload) before
 * the configuration screen is pushed; on no match, a dialog offers the learning guide or a return
 * to the device list.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.http.ApiException;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.IrControllerDevice;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.IrController.cache.IrUtils;
import com.hzy.tvmao.KKSingleMatchManager;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.interf.ISingleMatchResult;
import com.hzy.tvmao.utils.LogUtil;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RcTestRemoteKeyV3;
import com.kookong.app.data.RemoteList;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.List;

public class HHOneKeyMatchFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {
    public static final String LOG_TAG = "HHSDTFragment";

    private TextView tvTestIndex;
    private TextView tvKeyTip;
    private TextView btnTestKey;
    private TextView btnResponse;
    private TextView btnNoResponse;
    private ViewGroup layoutKeyResult;
    private ImageView ivBg;
    private View btnArrowLeft;
    private View btnArrowRight;
    private View mView;

    /**
     * Type code read from the arguments: initView treats 1 as set-top box, 8 as fan, 10 as light
     * and anything else as TV, and the same code goes to the SDK and the config screen.
     */
    private int deviceType;
    private BrandList.Brand brand;
    private RemoteList remoteList;
    /**
     * Current group of keys to test; each onNextGroupKey callback replaces it wholesale, and
     * mIndex points into it.
     */
    private List<RcTestRemoteKeyV3> testKeyList;
    /**
     * Created in httpGetTestKey and reused by both report methods, so all match requests in one
     * view lifetime go through the same manager.
     */
    private KKSingleMatchManager singleMatch;
    private int mIndex;
    /**
     * Set by onMatchedIR; parsed to an int for the server request and the config fragment, but
     * passed as a string to the Kookong SDK.
     */
    private String matchedRemoteId;

    /**
     * The brand and remote list are stored as Serializable arguments, so onCreate can restore them
     * when the fragment is recreated.
     */
    public static HHOneKeyMatchFragment newInstance(ViewModel vm, int deviceType, BrandList.Brand brand, RemoteList remoteList) {
        HHOneKeyMatchFragment fragment = new HHOneKeyMatchFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", vm.getDevice().getDsn());
        args.putInt("arg_ir_type", deviceType);
        args.putSerializable("arg_ir_brand", brand);
        args.putSerializable("arg_ir_remote_list", remoteList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, so deviceType stays 0 and initView
        // takes the TV branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.deviceType = bundle.getInt("arg_ir_type");
            this.brand = (BrandList.Brand) bundle.getSerializable("arg_ir_brand");
            this.remoteList = (RemoteList) bundle.getSerializable("arg_ir_remote_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hh_fragment_match_one_key, container, false);
        initView(mView);
        // The first key group is requested as soon as the views exist; remoteList must be
        // non-null, which holds when the fragment is built through newInstance.
        httpGetTestKey(deviceType, remoteList.rids, true);
        return mView;
    }

    private void initView(View v) {
        btnTestKey = v.findViewById(R.id.btn_test_key);
        tvTestIndex = v.findViewById(R.id.tv_key_index);
        tvKeyTip = v.findViewById(R.id.tv_key_tip);
        ivBg = v.findViewById(R.id.iv_bg);
        // 1: set-top box, 8: fan, 10: light, anything else: TV
        switch (deviceType) {
            case 1:
                tvKeyTip.setText(getString(R.string.ir_TEXT_one_key_match_tips_click, getString(R.string.ir_TEXT_type_stb)));
                ivBg.setImageResource(R.mipmap.bg_one_key_test_stb);
                break;
            case 8:
                tvKeyTip.setText(getString(R.string.ir_TEXT_one_key_match_tips_click, getString(R.string.ir_TEXT_type_fan)));
                ivBg.setImageResource(R.mipmap.bg_one_key_test_fan);
                break;
            case 10:
                tvKeyTip.setText(getString(R.string.ir_TEXT_one_key_match_tips_click, getString(R.string.ir_TEXT_light_format_arg)));
                ivBg.setImageResource(R.mipmap.bg_one_key_test_light);
                break;
            default:
                tvKeyTip.setText(getString(R.string.ir_TEXT_one_key_match_tips_click, getString(R.string.ir_TEXT_type_tv)));
                ivBg.setImageResource(R.mipmap.bg_one_key_test_tv);
                break;
        }
        btnResponse = v.findViewById(R.id.btn_response);
        btnNoResponse = v.findViewById(R.id.btn_no_response);
        layoutKeyResult = v.findViewById(R.id.layout_key_result);
        btnArrowLeft = v.findViewById(R.id.btn_arrow_left);
        btnArrowRight = v.findViewById(R.id.btn_arrow_right);
        btnTestKey.setOnClickListener(this);
        btnResponse.setOnClickListener(this);
        btnNoResponse.setOnClickListener(this);
        btnArrowLeft.setOnClickListener(this);
        btnArrowRight.setOnClickListener(this);
    }

    /**
     * Single callback shared by getMatchKey, keyIsWorking and groupKeyNotWork; each SDK outcome is
     * routed to a view method here.
     */
    ISingleMatchResult iSingleMatchResult = new ISingleMatchResult() {
        @Override
        public void onNotMatchIR() {
            showMatchResultView(false);
        }

        @Override
        public void onNextGroupKey(List<RcTestRemoteKeyV3> testKeyList2) {
            // A new group restarts at index 0, so the counter reads 1/n and the left arrow is
            // hidden.
            testKeyList = testKeyList2;
            mIndex = 0;
            showTestKey(mIndex);
        }

        @Override
        public void onMatchedIR(String remoteId) {
            matchedRemoteId = remoteId;
            showMatchResultView(true);
        }

        @Override
        public void onError() {
            showMatchErrorView();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_key:
                // Sends the shown key's pulse. On a hub acknowledgement the response buttons
                // appear and the tip is hidden; on an error a toast appears and the tip stays
                // visible.
                RcTestRemoteKeyV3 testRemoteKey = getCurTestKey(mIndex);
                showProgress();
                IrControllerDevice.sendPulseToHub(_deviceModel, testRemoteKey.pulseData, new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint dp, AylaError error) {
                        super.setDatapointComplete(dp, error);
                        // A null activity means the fragment was detached before the datapoint
                        // reply arrived; returning here avoids touching dismissed views.
                        if (getActivity() == null) {
                            return;
                        }
                        dismissProgress();
                        if (error != null)
                            Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
                        else {
                            layoutKeyResult.setVisibility(View.VISIBLE);
                            tvKeyTip.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                break;
            case R.id.btn_response:
                // Reports the key currently shown; the SDK answers with a match or another group
                // through iSingleMatchResult.
                reportWorkKey(getCurTestKey(mIndex));
                break;
            case R.id.btn_no_response:
                // No reaction moves to the next key, or reports the group once the last key has
                // failed.
                getGroupNextKey(testKeyList);
                break;
            case R.id.btn_arrow_left:
                // Arrows only browse within the current group; these bounds match the arrow
                // visibility set in showTestKey.
                if (mIndex > 0)
                    showTestKey(--mIndex);
                break;
            case R.id.btn_arrow_right:
                if (mIndex < testKeyList.size() - 1)
                    showTestKey(++mIndex);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(
                HHMainActivity.getInstance(),
                R.string.ir_TEXT_rc_code_match
        );
    }

    /**
     * 从服务端获取第一组遥控码的测试按键
     *
     * @param deviceType 设备类型
     * @param mRidList   遥控码ID集合
     */
    private void httpGetTestKey(int deviceType, List<Integer> mRidList, boolean isOneKeyMatch) {
        singleMatch = new KKSingleMatchManager();
        // For example, [12, 34, 56] becomes "12,34,56".
        String idStr = listToStr(mRidList); // remote id list
        singleMatch.getMatchKey(deviceType, idStr, isOneKeyMatch, iSingleMatchResult);
    }

    /**
     * Joins the ids with commas and no trailing separator; an empty list gives an empty string.
     */
    private String listToStr(List<Integer> list) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(list.get(i));
            if (i < list.size() - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    /**
     * 上报此按键有用
     */
    private void reportWorkKey(RcTestRemoteKeyV3 key) {
        // The SDK's answer arrives through iSingleMatchResult, either as a matched remote id or a
        // further step.
        singleMatch.keyIsWorking(key, iSingleMatchResult);
    }

    /**
     * 上报这一组按键都不工作
     */
    private void reportGroupKeyNotWork(List<RcTestRemoteKeyV3> groupKey) {
        // The SDK replies through iSingleMatchResult with the next group, a no-match, or an error.
        singleMatch.groupKeyNotWork(groupKey, iSingleMatchResult);
    }

    /**
     * 显示出指定测试按键
     */
    private void showTestKey(int index) {
        // For a group of 3, index 0 hides the left arrow and index 2 hides the right one; a group
        // of one hides both.
        btnArrowLeft.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        btnArrowRight.setVisibility(index == testKeyList.size() - 1 ? View.GONE : View.VISIBLE);
        tvKeyTip.setVisibility(View.VISIBLE);
        btnTestKey.setVisibility(View.VISIBLE);
        // Reads mIndex rather than the parameter; every caller passes mIndex, so both refer to the
        // same key.
        RcTestRemoteKeyV3 testRemoteKey = testKeyList.get(mIndex);
        btnTestKey.setText(IrUtils.formatButtonText(testRemoteKey.functionName));
        // The counter is one-based: index 1 in a group of 4 shows "2/4".
        tvTestIndex.setText((index + 1) + "/" + testKeyList.size());
        // The response buttons stay hidden until the new key has been sent successfully.
        layoutKeyResult.setVisibility(View.INVISIBLE);
    }

    /**
     * 测试这一组的下一个按键，最后一个也不工作时上报整组不工作
     */
    private void getGroupNextKey(List<RcTestRemoteKeyV3> groupKey) {
        // In a group of 3, mIndex 2 reports the whole group as failed, while mIndex 0 advances to
        // key 1.
        if (mIndex == groupKey.size() - 1) { //这一组按键都不工作，向服务器提交
            LogUtil.d("这一组按键都不工作");
            reportGroupKeyNotWork(groupKey);
        } else { // 测试这一组的下一个按键
            LogUtil.d("测试这一组的下一个键");
            mIndex++;
            showTestKey(mIndex);
        }
    }

    //获取当前测试按键
    private RcTestRemoteKeyV3 getCurTestKey(int index) {
        // There is no bounds check; callers stay inside the group through the arrow and next-key
        // limits.
        return testKeyList.get(index);
    }

    private void showMatchErrorView() {
        // Only a toast is shown; testKeyList and mIndex are left as they were.
        Toast.makeText(getContext(), R.string.CND_MSG_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示匹配结果
     */
    private void showMatchResultView(boolean matchResult) {
        // True comes from onMatchedIR, false from onNotMatchIR.
        if (matchResult) {
            //成功则跳转到配置页面
            HHMainActivity.getInstance().showWaitDialog(null, null);
            // The returned bean is not read; a successful lookup only confirms the server holds
            // the code before the config screen opens with the id.
            HHApiClient.getInstance().getIrData(Integer.parseInt(matchedRemoteId))
                    .subscribe(new Consumer<IrDataBean>() {
                        @Override
                        public void accept(IrDataBean irDataBean) throws Exception {
                            dismissWaitDialog();
                            Fragment fragment = HHConfigIrDeviceFragment.newInstance(_deviceModel, deviceType, brand, Integer.parseInt(matchedRemoteId));
                            HHMainActivity.getInstance().pushFragment(fragment);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // 服务器获取失败则从第三方获取
                            KookongSDK.getIRDataById(matchedRemoteId, deviceType, new IRequestResult<IrDataList>() {
                                @Override
                                public void onSuccess(String id, IrDataList irDataList) {
                                    // Only the first entry of the returned list is used.
                                    IrData irData = (IrData) irDataList.getIrDataList().get(0);
                                    IrDataBean irDataBean = IrUtils.irDataToBean(irData);
                                    // The code is cached locally before the upload starts, so the
                                    // local copy exists whatever the upload result.
                                    IrDeviceManager.sharedInstance()
                                            // 缓存到本地
                                            .mergeIrDatas(irDataBean);

                                    // 提交该遥控码到服务器
                                    HHApiClient.getInstance().uploadIrData(irDataBean)
                                            .subscribe(new Consumer<HttpResultBase>() {
                                                @Override
                                                public void accept(HttpResultBase resultBase) throws Exception {
                                                    dismissWaitDialog();
                                                    // 跳转到配置界面
                                                    Fragment fragment = HHConfigIrDeviceFragment.newInstance(_deviceModel, deviceType, brand, Integer.parseInt(matchedRemoteId));
                                                    HHMainActivity.getInstance().pushFragment(fragment);
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    dismissWaitDialog();
                                                    // 该遥控已保存至服务器，无需再保存
                                                    if (throwable instanceof ApiException
                                                            && ((ApiException) throwable).getErrorCode() == 223) {
                                                        // 跳转到配置界面
                                                        Fragment fragment = HHConfigIrDeviceFragment.newInstance(_deviceModel, deviceType, brand, Integer.parseInt(matchedRemoteId));
                                                        HHMainActivity.getInstance().pushFragment(fragment);
                                                        return;
                                                    }
                                                    throwable.printStackTrace();
                                                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }

                                @Override
                                public void onFail(Integer integer, String s) {
                                    dismissWaitDialog();
                                    // The Kookong error code and message are handed to
                                    // KookongErrorHandler after closing the wait dialog.
                                    KookongErrorHandler.onError(integer, s);
                                }
                            });
                        }
                    });
        } else {
           // With no match, OK opens the learning guide with a null third argument, and Cancel
           // leaves the match flow.
           new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.icon_sunhome)
                    .setTitle(R.string.ir_TEXT_tip)
                    .setMessage(R.string.ir_TEXT_tip_save_device_with_out_ir_data)
                    .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Fragment fragment =
                                    HHMatchStudyGuideFragment.newInstance(_deviceModel, deviceType, null);
                            HHMainActivity.getInstance().pushFragment(fragment);
                        }
                    })
                    .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // popBackStack with a name and flags 0 pops every entry above the one
                            // named after HHDevDetailIrListFragment and leaves that entry on top.
                            getFragmentManager().popBackStack(HHDevDetailIrListFragment.class.getName(),0);
                        }
                    })
                    .create().show();
        }
    }
}
