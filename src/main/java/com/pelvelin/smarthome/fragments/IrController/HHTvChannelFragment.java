/*
 * Shows the custom TV channels of one IR sub-device in a four-column grid and lets the user add,
 * edit, delete and tune to them. onCreate looks up the sub-device in IrDeviceManager from the hub
 * DSN and the id that newInstance stored, and initView fills the adapter from the same cache. Add,
 * edit and delete call the HTTP API first and change the cache only when the call succeeds. The
 * grid itself is reloaded only when an ACTION_CHANNEL_CHANGED MessageEvent arrives on the
 * EventBus. Tapping a channel sends one learned pulse per digit of its number to the hub.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.CustomChannelBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.IrControllerDevice;
import com.pelvelin.smarthome.fragments.IrController.adapters.HHTvChannelAdapter;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.IrController.cache.IrUtils;
import com.pelvelin.smarthome.fragments.IrController.cache.MessageEvent;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HHTvChannelFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {
	public static final String LOG_TAG = "HHSDTFragment";

	/**
	 * Resolved once in onCreate and read by every list load, pulse lookup and API call below, so
	 * it must be set before onCreateView runs, which the fragment lifecycle ensures.
	 */
	private IrDeviceBean _irDevice;
	protected RecyclerView _recyclerView;
	protected HHTvChannelAdapter _adapter;
	protected RecyclerView.LayoutManager _layoutManager;
	private View btnAdd;


	/**
	 * Only the DSN and sub-device id go into the arguments, not the bean, so after the fragment is
	 * recreated onCreate reads the sub-device again from IrDeviceManager.
	 */
	public static HHTvChannelFragment newInstance(ViewModel viewModel, IrDeviceBean irDeviceBean) {
		HHTvChannelFragment fragment = new HHTvChannelFragment();
		Bundle args = new Bundle();
		args.putString("DeviceDSN", viewModel.getDevice().getDsn());
		args.putString("arg_ir_device_id", irDeviceBean.getSubdevice_id());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String subdeviceId = getArguments().getString("arg_ir_device_id");
		// The cache is keyed by both the hub DSN, taken from the inherited _deviceModel, and the
		// sub-device id.
		_irDevice = IrDeviceManager.sharedInstance().irDeviceForIrDeviceId(_deviceModel.getDevice().getDsn(), subdeviceId);
		// Registration lasts from onCreate to onDestroy, matching the unregister below, so events
		// are received only while this fragment instance exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only ACTION_CHANNEL_CHANGED is handled here. The whole list is reloaded from the cache, and
	 * the handler runs on the main thread because it touches the adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		// 0: 频道列表有变化
		if (messageEvent.what == MessageEvent.ACTION_CHANNEL_CHANGED)
			_adapter.setData(IrDeviceManager.sharedInstance().channelsForIrDeviceId(_irDevice.getSubdevice_id()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hh_fragment_channel_manager, container, false);
		initView(view);
		return view;
	}


	private void initView(View view) {
		btnAdd = view.findViewById(R.id.add_button);
		btnAdd.setOnClickListener(this);

		_recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		// Four equal columns that scroll vertically; setHasFixedSize below tells the RecyclerView
		// that content changes do not resize the view itself.
		_layoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
		_recyclerView.setLayoutManager(_layoutManager);
		_recyclerView.setHasFixedSize(true);

		_adapter = new HHTvChannelAdapter();
		// The adapter's per-item menu opens the shared add/edit dialog with the tapped bean for
		// Edit, or the confirmation dialog for Delete.
		_adapter.setOnMenuItemClickListener((item, data, position) -> {
			switch (item.getItemId()) {
				case R.id.action_edit:
					showChannelEditDialog(data);
					break;
				case R.id.action_delete:
					showChannelDeleteDialog(data);
					break;
			}
		});
		// A tap tunes to the channel by sending its number as digit key presses, see clickChannel.
		_adapter.setOnItemClickListener((data, position) -> clickChannel(data.getChannel_number()));
		_recyclerView.setAdapter(_adapter);
		// Data is loaded after setAdapter, and later refreshes replace the whole list through
		// onMessageEvent.
		_adapter.setData(IrDeviceManager.sharedInstance().channelsForIrDeviceId(_irDevice.getSubdevice_id()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_button) {
			// Passing null puts showChannelEditDialog into create mode.
			showChannelEditDialog(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the channel title is put back when the user returns to this
		// screen.
		updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_custom_channel);
	}

	/*按频道号的每一位数字依次发送对应数字键的pulse*/
	private void clickChannel(int channel) {
		// Example: channel 105 becomes the characters '1', '0', '5'; each is mapped to its digit
		// key's fid and then to that key's learned pulse, giving three pulses sent in that order.
		String strChannel = String.valueOf(channel);
		List<String> pulseList = new ArrayList<>();
		char[] chars = strChannel.toCharArray();
		for (char c : chars) {
			int digit = Integer.parseInt(String.valueOf(c));
			int fid = IrUtils.getFidByNumber(digit);
			// A fid of 0 means the digit has no key mapping; the method returns before anything is
			// sent, so a channel is never sent as a partial digit sequence.
			if (fid == 0) {
				// 找不到数字对应的fid，弹toast
				Toast.makeText(getContext(), R.string.ir_MSG_tip_to_learn_number_button, Toast.LENGTH_SHORT).show();
				return;
			}
			String pulse = IrUtils.getPulse(_irDevice, fid);
			// A digit key that has not been learned on this sub-device also aborts the whole send.
			if (TextUtils.isEmpty(pulse)) {
				// 还没学到这个键的pulse
				Toast.makeText(getContext(), R.string.ir_MSG_tip_to_learn_number_button, Toast.LENGTH_SHORT).show();
				return;
			}
			pulseList.add(pulse);
		}
		if (pulseList.isEmpty())
			return;
		showProgress();
		// All digits go to the hub in a single call; the listener hides the progress indicator on
		// both success and failure.
		IrControllerDevice.sendPulseListToHub(_deviceModel, pulseList, new ViewModel.SetDatapointListener() {
			@Override
			public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
				super.setDatapointComplete(datapoint, error);
				if (error != null) {
					// The callback can arrive after the fragment has been detached, so the failure
					// toast is shown only while an activity is still attached.
					if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.CND_MSG_send_command_failed, Toast.LENGTH_SHORT).show();
				}
				dismissProgress();
			}
		});
	}

	/**
	 * Deletes on the server first and removes the channel from the cache only after success; this
	 * method never touches the grid, which changes only when ACTION_CHANNEL_CHANGED arrives.
	 */
	private void showChannelDeleteDialog(final CustomChannelBean channel) {
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon_sunhome)
				.setTitle(getContext().getString(R.string.App_BTN_confirm))
				.setMessage(getContext().getString(R.string.deviceDetail_MSG_unregisterConfirmBody))
				.setCancelable(false)
				.setPositiveButton(R.string.App_BTN_OK, (DialogInterface dialog, int which) -> {
					HHMainActivity.getInstance().showWaitDialog(null, null);
					HHApiClient.getInstance().deleteChannel(channel).subscribe(httpResultBase -> {
						dismissWaitDialog();
						IrDeviceManager.sharedInstance().deleteChannel(_irDevice.getSubdevice_id(), channel);
					}, throwable -> {
						dismissWaitDialog();
						throwable.printStackTrace();
						if (getContext() != null)
							Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
					});
				})
				.setNegativeButton(R.string.App_BTN_Cancel, null)
				.show();
	}

	/*将新增和编辑合为一个dialog*/
	private void showChannelEditDialog(final CustomChannelBean channel) {
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.hh_dialog_channel_add, null);
		final EditText editName = (EditText) dialogView.findViewById(R.id.edit_name);
		final EditText editNumber = (EditText) dialogView.findViewById(R.id.edit_number);
		// In edit mode the fields are prefilled from the bean; in create mode they start empty.
		if (channel != null) {
			editName.setText(channel.getChannel_name());
			editNumber.setText(String.valueOf(channel.getChannel_number()));
		}
		// The positive button gets a null listener here and is rewired after show, because
		// AlertDialog's own handler would close the dialog even when validation fails.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon_sunhome)
				.setTitle(R.string.ir_TEXT_add_channel_title)
				.setView(dialogView)
				.setPositiveButton(R.string.App_BTN_OK, null)
				.setNegativeButton(R.string.App_BTN_Cancel, null).create();
		dialog.show();
		// getButton only returns the button once the dialog has been shown, so this must come
		// after show.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = editName.getText().toString().trim();
				// Only the name is trimmed. Checks run in order: both fields filled, then name
				// length, then emoji, and each failure keeps the dialog open.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(editNumber.getText().toString())) {
					Toast.makeText(getContext(), R.string.ir_MSG_tip_input_channel_info, Toast.LENGTH_SHORT).show();
					return;
				}
				// The limit of 32 applies to the trimmed name.
				if (name.length() > 32) {
					Toast.makeText(getContext(), R.string.ir_MSG_irSubDeviceChannelNameTips, Toast.LENGTH_SHORT).show();
					return;
				}
				if (EmojiFilter.containsEmoji(name)) {
					Toast.makeText(getContext(), R.string.ir_MSG_irSubDeviceChannelNameTips, Toast.LENGTH_SHORT).show();
					return;
				}
				HHMainActivity.getInstance().showWaitDialog(null, null);
				final int number = Integer.parseInt(editNumber.getText().toString());
				// A null channel means create: a new bean is uploaded, and the bean the server
				// returns, not the local one, is put in the cache.
				if (channel == null) {
					CustomChannelBean bean = new CustomChannelBean();
					bean.setSubdevice_id(_irDevice.getSubdevice_id());
					bean.setChannel_name(name);
					bean.setChannel_number(number);
					HHApiClient.getInstance().uploadChannel(_irDevice.getSubdevice_id(), bean).subscribe(new Consumer<CustomChannelBean>() {
						@Override
						public void accept(CustomChannelBean customChannelBean) throws Exception {
							if (getContext() != null)
								Toast.makeText(getContext(), R.string.ir_MSG_tip_add_successful, Toast.LENGTH_SHORT).show();
							dismissWaitDialog();
							dialog.dismiss();
							// The dialog is closed only on success; on failure it stays open so
							// the user can retry.
							IrDeviceManager.sharedInstance().addChannel(_irDevice.getSubdevice_id(), customChannelBean);
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							dismissWaitDialog();
							if (getContext() != null)
								Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
							throwable.printStackTrace();
						}
					});
				} else {
					// Edit changes the existing bean in place before the request, so the old
					// values are kept for the error branch to restore.
					final String oldName = channel.getChannel_name();
					final int oldNumber = channel.getChannel_number();
					channel.setChannel_name(name);
					channel.setChannel_number(number);
					HHApiClient.getInstance().updateChannel(channel).subscribe(new Consumer<HttpResultBase>() {
						@Override
						public void accept(HttpResultBase httpResultBase) throws Exception {
							if (getContext() != null)
								Toast.makeText(getContext(), R.string.ir_MSG_tip_update_successful, Toast.LENGTH_SHORT).show();
							dismissWaitDialog();
							dialog.dismiss();
							// The cache receives the same mutated object that was sent to the
							// server.
							IrDeviceManager.sharedInstance().updateChannel(_irDevice.getSubdevice_id(), channel);
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							dismissWaitDialog();
							// Restoring both fields undoes the in-place edit, so the shown data
							// matches the server again after a failed update.
							channel.setChannel_name(oldName);
							channel.setChannel_number(oldNumber);
							if (getContext() != null)
								Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
							throwable.printStackTrace();
						}
					});
				}
			}
		});
	}
}
