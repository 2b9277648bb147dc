/*
 * Builds a screen for creating a new scene or editing an existing one, covering its name, its icon
 * and its devices. newInstance puts the scene and the mode into the fragment arguments, and
 * onCreateView reads them back and fills mSaveAppliances. Three rows open a name dialog, an icon
 * dialog and a device-selection dialog, and their callbacks update mSaveAppliances,
 * mSceneImageInfo and _selectedScene. Saving first validates the input locally, then asks
 * HHScenesAndDeviceNameHandler to check the name. That check calls back into addSceneHandler,
 * which creates the scene or checks the update and then pushes the list; the SceneManager
 * callbacks close the wait dialog and either leave the screen or show an error. Listeners are
 * registered in onCreateView and setListener and removed in onDetach.
 */
package com.pelvelin.smarthome.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.fragments.uibeans.SceneImageInfo;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.fragments.adapters.HHSceneDeviceInfoAdapter;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.pelvelin.smarthome.scenessdk.SceneManager;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.ListHeightUtils;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHScenesAddFragment extends HHAppFragment implements SceneManager.SceneManagerListener, HHScenesAndDeviceNameHandler.INameHandlerListeners {
	private static final String LOG_TAG = "ScenesAddFragment";
	/**
	 * These are the argument keys: SCENESADD holds the serialized scene and SEDIT holds the edit
	 * flag. newInstance writes them and onCreateView reads them.
	 */
	private static final String SCENESADD = "SCENESADD";
	private static final String SEDIT = "SEDIT";
	private RelativeLayout asceneadd_snamerl, asceneadd_siconrl, asceneadd_sdevicerl,
	asceneadd_sdeviceinforl;
	private ImageView asceneadd_siconiv;
	private TextView asceneadd_snameshowtv;
	private ListView asceneadd_sdeviceinfolv;
	private Button asceneadd_sddeleterl;

	private HHScenesSelectDevicesDialog mScenesSelectDevicesDialog;
	private HHScenesImageDialog mScenesImageDialog;
	/**
	 * Picks the create or update path in addSceneHandler, the action bar title, the icon restore
	 * and whether the delete button is visible.
	 */
	private boolean isEditMode = false;
	private DeviceScene _selectedScene;
	/**
	 * Holds the icon the user picked. Its image name is written into the scene on save, and
	 * saveScene refuses to continue while that name equals "".
	 */
	private SceneImageInfo mSceneImageInfo;
	SceneManager sceneManager = null;

	private HHSceneDeviceInfoAdapter mSceneDeviceInfoAdapter;
	/**
	 * The appliances listed on screen. This list is handed to the adapter, and after a device
	 * selection it is also set on _selectedScene.
	 */
	private List<DeviceSceneAppliances> mSaveAppliances;
	/**
	 * Rebuilt on every tap of the device row from the devices that are not yet in the scene, then
	 * passed to the selection dialog.
	 */
	List<DeviceSceneAppliances> noSelectAppliances = new ArrayList<DeviceSceneAppliances>();
	/**
	 * Use this factory so that the scene and the mode are kept in the fragment arguments. In
	 * create mode the scene is stored but onCreateView ignores it.
	 */
	public static HHScenesAddFragment newInstance(DeviceScene selectedScene, boolean isEditMode) {
		HHScenesAddFragment fragment = new HHScenesAddFragment();
		Bundle args = new Bundle();
		args.putSerializable(SCENESADD, selectedScene);
		args.putBoolean(SEDIT, isEditMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the save action never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_save, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_save) {
			saveScene();
		}
		// Returns true for every item, so every menu selection is reported as handled here, not
		// only save.
		return true;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// sceneManager is assigned only in onCreateView. Any exception from either removal is
		// caught here, and if the first removal throws, the second one is skipped.
		try {
			HHScenesAndDeviceNameHandler.sharedInstance().removeListener(this);
			sceneManager.removeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		if(!isEditMode){
			updateActionBarInfo(HHMainActivity.getInstance(), R.string.scenes_text_addScene);
		}else{
			updateActionBarInfo(HHMainActivity.getInstance(), R.string.scenes_text_modifyScene);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hh_fragment_sceneadd, container, false);
		// The shared scene manager is fetched and subscribed here so that the save and delete
		// results reach this fragment.
		sceneManager = PelvelinApplicationHandler.getInstance().getSceneManager();
		sceneManager.addListener(this);
		mSaveAppliances = new ArrayList<DeviceSceneAppliances>();
		mSceneImageInfo = new SceneImageInfo();
		
		isEditMode = getArguments().getBoolean(SEDIT, false);
		if(isEditMode){
			_selectedScene = (DeviceScene) getArguments().getSerializable(SCENESADD);
			// Appliances whose DSN no longer resolves to a known device are left out of the
			// on-screen list. Each appliance that is kept gets its type from its device's view
			// model. The scene's own appliance list stays as it is until a device selection
			// replaces it with mSaveAppliances.
			for(DeviceSceneAppliances deviceSceneAppliances: _selectedScene.get_sAppliances()){
				AylaDevice tmpDevice = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(deviceSceneAppliances.getmDSDNS());
				if(tmpDevice != null){
					int type = AMAPCore.sharedInstance().getSessionParameters().viewModelProvider.viewModelForDevice(tmpDevice).getItemViewType();
					deviceSceneAppliances.setmDSType(type);
					mSaveAppliances.add(deviceSceneAppliances);
				}
				
			}
			
		}else{
			_selectedScene = new DeviceScene("", "", null);
		}
		
		// initView has to run first, because showViewValue writes into the views and uses the
		// adapter that initView creates.
		initView(v);
		showViewValue();
		setListener();
		return v;
	}
	private void initView(View v){
		asceneadd_snamerl= (RelativeLayout) v.findViewById(R.id.asceneadd_snamerl);
		asceneadd_snameshowtv = (TextView) v.findViewById(R.id.asceneadd_snameshowtv);
		asceneadd_snameshowtv.setText("");
		asceneadd_siconrl = (RelativeLayout) v.findViewById(R.id.asceneadd_siconrl);
		asceneadd_sdevicerl = (RelativeLayout) v.findViewById(R.id.asceneadd_sdevicerl);
		asceneadd_siconiv = (ImageView) v.findViewById(R.id.asceneadd_siconiv);
		asceneadd_sdeviceinforl = (RelativeLayout) v.findViewById(R.id.asceneadd_sdeviceinforl);
		asceneadd_sdeviceinfolv = (ListView) v.findViewById(R.id.asceneadd_sdeviceinfolv);
		asceneadd_sddeleterl = (Button) v.findViewById(R.id.asceneadd_sddeleterl);
		// The device block stays hidden until listViewNotifyDataSetChanged finds at least one
		// appliance.
		asceneadd_sdeviceinforl.setVisibility(View.GONE);
		mScenesImageDialog = new HHScenesImageDialog(getContext(),devcieScenesListener);
		mScenesSelectDevicesDialog = new HHScenesSelectDevicesDialog(getContext(), selectDeviceListener);
		mSceneDeviceInfoAdapter = new HHSceneDeviceInfoAdapter(getContext(), mSaveAppliances);
		asceneadd_sdeviceinfolv.setAdapter(mSceneDeviceInfoAdapter);
		mSceneDeviceInfoAdapter.setListener(onDeleteListener);
	}
	
	/**
	 * Callback from the icon dialog. It records the chosen name and resource in mSceneImageInfo
	 * and displays that resource.
	 */
	HHScenesImageDialog.DevcieScenesListener devcieScenesListener = new HHScenesImageDialog.DevcieScenesListener() {
		
		@Override
		public void selectImage(SceneImageInfo sceneImageInfo) {
			setSceneImageInfoValue(sceneImageInfo.getImageName(), sceneImageInfo.getResourceID());
			asceneadd_siconiv.setImageResource(mSceneImageInfo.getResourceID());
		}
	};
	
	private void setSceneImageInfoValue(String imageName, int id){
		mSceneImageInfo.setImageName(imageName);
		mSceneImageInfo.setResourceID(id);
	}
	
	private void showViewValue(){
		if(isEditMode){
			asceneadd_snameshowtv.setText(_selectedScene.getSceneName());
			asceneadd_siconiv.setImageResource(R.drawable.hh_sceneedit);

			// The stored icon names "scene1" to "scene15" each map to a drawable and also fill
			// mSceneImageInfo, so saving without choosing again keeps the icon. An empty name
			// shows a default image without touching mSceneImageInfo, and any other name keeps the
			// edit image set just above.
			if(_selectedScene.getSceneIcon().equals("")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_scene_d);
			}else if(_selectedScene.getSceneIcon().equals("scene1")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence1);
				setSceneImageInfoValue("scene1",R.drawable.hh_sence1);
			}else if(_selectedScene.getSceneIcon().equals("scene2")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence2);
				setSceneImageInfoValue("scene2",R.drawable.hh_sence2);
			}else if(_selectedScene.getSceneIcon().equals("scene3")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence3);
				setSceneImageInfoValue("scene3",R.drawable.hh_sence3);
			}else if(_selectedScene.getSceneIcon().equals("scene4")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence4);
				setSceneImageInfoValue("scene4",R.drawable.hh_sence4);
			}else if(_selectedScene.getSceneIcon().equals("scene5")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence5);
				setSceneImageInfoValue("scene5",R.drawable.hh_sence5);
			}else if(_selectedScene.getSceneIcon().equals("scene6")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence6);
				setSceneImageInfoValue("scene6",R.drawable.hh_sence6);
			}else if(_selectedScene.getSceneIcon().equals("scene7")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence7);
				setSceneImageInfoValue("scene7",R.drawable.hh_sence7);
			}else if(_selectedScene.getSceneIcon().equals("scene8")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence8);
				setSceneImageInfoValue("scene8",R.drawable.hh_sence8);
			}else if(_selectedScene.getSceneIcon().equals("scene9")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence9);
				setSceneImageInfoValue("scene9",R.drawable.hh_sence9);
			}else if(_selectedScene.getSceneIcon().equals("scene10")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence10);
				setSceneImageInfoValue("scene10",R.drawable.hh_sence10);
			}else if(_selectedScene.getSceneIcon().equals("scene11")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence11);
				setSceneImageInfoValue("scene11",R.drawable.hh_sence11);
			}else if(_selectedScene.getSceneIcon().equals("scene12")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence12);
				setSceneImageInfoValue("scene12",R.drawable.hh_sence12);
			}else if(_selectedScene.getSceneIcon().equals("scene13")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence13);
				setSceneImageInfoValue("scene13",R.drawable.hh_sence13);
			}else if(_selectedScene.getSceneIcon().equals("scene14")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence14);
				setSceneImageInfoValue("scene14",R.drawable.hh_sence14);
			}else if(_selectedScene.getSceneIcon().equals("scene15")){
				asceneadd_siconiv.setImageResource(R.drawable.hh_sence15);
				setSceneImageInfoValue("scene15",R.drawable.hh_sence15);
			}

			// Shows the device block and sizes the list for the appliances kept in onCreateView.
			// The delete button appears only for a scene that is being edited.
			listViewNotifyDataSetChanged();
			asceneadd_sddeleterl.setVisibility(View.VISIBLE);
		}else{
			asceneadd_sddeleterl.setVisibility(View.GONE);
		}
	}
	private void setListener(){
		HHScenesAndDeviceNameHandler.sharedInstance().addListener(this);
		asceneadd_snamerl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		asceneadd_siconrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mScenesImageDialog.show();
			}
		});
		asceneadd_sdevicerl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the candidates for the selection dialog. It takes every known device that
				// the scene does not already contain and skips those whose OEM model maps to the
				// IrController type. Each candidate starts unselected.
				List<ViewModel> deviceList = ViewModel.fromDeviceList(AMAPCore.sharedInstance().getDeviceManager().getDevices());
				noSelectAppliances.clear();
				if(deviceList != null && deviceList.size() > 0 ){
					for(int i = 0; i < deviceList.size(); i++ ){
						ViewModel viewModel = deviceList.get(i);
						if(!_selectedScene.isDeviceInScene(viewModel.getDevice())){
							AylaDevice aylaDevice = viewModel.getDevice();
							DeviceSceneAppliances deviceSceneAppliances = new DeviceSceneAppliances();
							deviceSceneAppliances.setmDSDNS(aylaDevice.getDsn());
							deviceSceneAppliances.setmDSName(aylaDevice.getFriendlyName());
							deviceSceneAppliances.setSelect(false);
							deviceSceneAppliances.setmDSType(viewModel.getItemViewType());
							//去掉  irc
							if(OEMInfo.deviceTypeFromOEMMode(aylaDevice.getOemModel()) != OEMInfo.HHDeviceType.IrController ){
								noSelectAppliances.add(deviceSceneAppliances);
							}
						}
						
					}
				}
				mScenesSelectDevicesDialog.showDialog(noSelectAppliances);
			}
		});
		
		asceneadd_sddeleterl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteScene();
			}
		});
		
	}
	private void showDialog() {
		// The field starts out with the current name. The OK button only changes the text of the
		// name row; the name reaches the scene only through saveScene.
		final EditText editText = new EditText(getContext());
		editText.setText(asceneadd_snameshowtv.getText().toString());
		editText.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(R.string.scenes_text_enterSceneName);
		/* 设置自定义创建的控件
		 * 第二个参数：左边间距
		 * 第三个参数：上边间距
		 * 第四个参数：右边间距
		 * 第五个参数：下边间距*/
		builder.setView(editText,70,0,80,0);
		builder.setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		builder.setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				Editable text = editText.getText();

				if(text.toString().length() == 0){
					Toast.makeText(getContext(), R.string.scenes_text_cannotBeEmpty, Toast.LENGTH_SHORT).show();
					return;
				}

				// Only the space character is removed before this check, so "   " is rejected. " a
				// " passes here, and saveScene later trims it to "a".
				if(text.toString().replace(" ", "").isEmpty()){
					Toast.makeText(getContext(), R.string.scenes_text_cannotBeEmpty, Toast.LENGTH_SHORT).show();
					return;
				}

				asceneadd_snameshowtv.setText(text.toString());

			}
		});
		builder.show();


	}
	
	/**
	 * Copies each chosen appliance (actions, name, DSN and type) into a new object, appends it to
	 * mSaveAppliances, and then sets that list on the scene. The choices come from the device-row
	 * handler, which leaves out devices that are already in the scene.
	 */
	HHScenesSelectDevicesDialog.SelectDeviceListener selectDeviceListener = new HHScenesSelectDevicesDialog.SelectDeviceListener() {
		
		@Override
		public void selectAppliances() {
			for(DeviceSceneAppliances model: mScenesSelectDevicesDialog.getSelectAppliances()){
				DeviceSceneAppliances deviceSceneAppliances = new DeviceSceneAppliances();
				deviceSceneAppliances.setmDSAcitons(model.getmDSAcitons());
				deviceSceneAppliances.setmDSName(model.getmDSName());
				deviceSceneAppliances.setmDSDNS(model.getmDSDNS());
				deviceSceneAppliances.setmDSType(model.getmDSType());
				mSaveAppliances.add(deviceSceneAppliances);
			}
			_selectedScene.setAppliances(mSaveAppliances);
			listViewNotifyDataSetChanged();
			
		}
	};
	
	/**
	 * Call this after every change to mSaveAppliances. It shows the block only when the list is
	 * non-empty, refreshes the adapter and has ListHeightUtils adjust the height of the list view.
	 */
	private void listViewNotifyDataSetChanged(){
		if(mSaveAppliances.size() > 0){
			asceneadd_sdeviceinforl.setVisibility(View.VISIBLE);
		}else{
			asceneadd_sdeviceinforl.setVisibility(View.GONE);
		}

		mSceneDeviceInfoAdapter.notifyDataSetChanged();
		ListHeightUtils.setListViewHeightBasedOnChildren(asceneadd_sdeviceinfolv);
	}
	
	/**
	 * Removes the tapped appliance from both the on-screen list and the scene, then refreshes.
	 */
	HHSceneDeviceInfoAdapter.OnDeleteListener onDeleteListener = new HHSceneDeviceInfoAdapter.OnDeleteListener() {
		
		@Override
		public void onItemClick(DeviceSceneAppliances deviceSceneAppliances) {
			mSaveAppliances.remove(deviceSceneAppliances);
			_selectedScene.removeApplicance(deviceSceneAppliances);
			listViewNotifyDataSetChanged();
		}
	};

	/**
	 * The checks run in order and stop at the first failure with a toast. A name is rejected if it
	 * is over 32 characters after trimming, empty, contains emoji or special characters, has no
	 * icon chosen, or equals the all-devices label. For example, "  Morning  " trims to "Morning",
	 * which is 7 characters and passes the length check. Only after all checks pass are the name
	 * and icon written into the scene and the asynchronous name check started; its answer comes
	 * back through existSameName or notExistName.
	 */
	protected void saveScene() {
		final String sceneName = asceneadd_snameshowtv.getText().toString().trim();
		if (sceneName.length() > 32) {
			Toast.makeText(getContext(), R.string.scenes_text_scenesNameTips, Toast.LENGTH_SHORT).show();
			return;
		}
		if (sceneName.equals("")) {
			Toast.makeText(getContext(), R.string.scenes_text_enterSceneName, Toast.LENGTH_SHORT).show();
			return;
		}

		if (EmojiFilter.containsEmoji(sceneName)) {
			Toast.makeText(getContext(), R.string.scenes_text_scenesNameTips, Toast.LENGTH_SHORT).show();
			return;
		}

		if (CharacterUtils.isExistSpecialCharacters(sceneName)) {
			Toast.makeText(getContext(), R.string.scenes_text_scenesNameTips, Toast.LENGTH_SHORT).show();
			return;
		}

		if (mSceneImageInfo.getImageName().equals("")) {
			Toast.makeText(getContext(), R.string.scenes_text_enterSceneImage, Toast.LENGTH_SHORT).show();
			return;
		}

		if (sceneName.equals(getResources().getString(R.string.all_devices))) {
			Toast.makeText(getActivity(), R.string.scenes_text_invalidSceneName, Toast.LENGTH_LONG).show();
			return;
		}

		_selectedScene.set_sceneName(sceneName);
		_selectedScene.setSceneIcon(mSceneImageInfo.getImageName());
		HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(_selectedScene.getSceneName(), this);
	}


	/**
	 * Called only from the name-check callbacks. When editing, the scene is checked against the
	 * handler's mDeviceScenes; when creating, a null from createScene counts as a clash. Either
	 * failure shows the name-exists toast and nothing is sent.
	 */
	private void addSceneHandler() {
		if (isEditMode) {
			if (sceneManager.isCanUdateDeviceScene(_selectedScene, HHScenesAndDeviceNameHandler.sharedInstance().mDeviceScenes) == false)
				Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
			else
				saveSceneToServer();
		} else {
			// add scene
			if (sceneManager.createScene(_selectedScene) == null)
				Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
			else
				saveSceneToServer();
		}
	}
	private void saveSceneToServer() {
		// The wait dialog stays up until updateSceneSuccess or updateSceneFailed dismisses it. The
		// second argument 0 marks a save, and 1 marks a delete.
		HHMainActivity.getInstance().showWaitDialog("", getString(R.string.scenes_text_savingScene));
		// sceneManager must have this fragment registered so that the push result reaches
		// updateSceneSuccess or updateSceneFailed.
		sceneManager.pushSceneList(_selectedScene, 0);
	}

	private void deleteScene() {
		Log.d(LOG_TAG, "onDeleteScene");

		String message = getResources().getString(R.string.scenes_text_confirmDeleteSceneBody);

		android.app.AlertDialog deleteDeviceDialog = new android.app.AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon_sunhome)
				.setTitle(R.string.scenes_text_confirmDeleteScene)
				.setMessage(message)
				.setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// removeScene changes the manager's scene list first, and then push type 1
						// sends the deletion. The result comes back through updateSceneSuccess or
						// updateSceneFailed.
						sceneManager.removeScene(_selectedScene);
						sceneManager.pushSceneList(_selectedScene, 1);
					}
				})
				.setNegativeButton(R.string.App_BTN_Cancel, null)
				.create();
		deleteDeviceDialog.show();
	}

	/**
	 * After a successful save or delete, the screen is left by popping the back stack.
	 */
	@Override
	public void updateSceneSuccess(int result) {
		HHMainActivity.getInstance().dismissWaitDialog();
		getFragmentManager().popBackStack();
	}

	@Override
	public void updateSceneFailed(int result) {
		HHMainActivity.getInstance().dismissWaitDialog();
		Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only code 101 goes on to save. Codes 100 and 102 stop with a toast, and any other code is
	 * ignored.
	 */
	@Override
	public void existSameName(String sameName, int pushType) {
		// 100: 组名或设备名相同  101: 组名，设备名都不相同  102: 红外设备名称相同
		if(pushType == 100){
			Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
		}
		else if(pushType == 101){
			addSceneHandler();
		}
		else if(pushType == 102) {
			Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * No clashing name was found, so saving continues the same way as for code 101.
	 */
	@Override
	public void notExistName(String sameName) {
		addSceneHandler();
	}

	/**
	 * The handler's own message is shown as it is, and the scene is not saved.
	 */
	@Override
	public void networkError(String errorMessage) {
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * The remaining SceneManager callbacks have no effect on this screen.
	 */
	@Override
	public void isNotExistScenes() {
	}

	@Override
	public void saveSceneSuccess() {
	}

	@Override
	public void sceneListChanged() {
	}

	@Override
	public void sceneMembersChanged(DeviceScene devcieScene) {
	}
}
