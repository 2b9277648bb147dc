/*
 * Base class for screens of one IR sub-device under a gateway. onCreate looks up the sub-device in
 * the IrDeviceManager cache, using the gateway DSN and the id from the arguments, and turns on a
 * menu with rename, study and delete. Rename checks the typed name locally and then asks
 * HHScenesAndDeviceNameHandler whether it is free. The name is sent to the server through a clone,
 * and only after success is it applied to _irDevice and the cache. Delete asks for confirmation,
 * calls the server, removes the cache entry and pops the screen. toStudy is an empty hook for
 * subclasses.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.result.HttpResultBase;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHScenesAndDeviceNameHandler;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

public abstract class HHIrBaseFragment extends HHIrDeviceDetailFragment {

    /**
     * This is read from the "arg_ir_device_id" argument; if it is empty, _irDevice stays null.
     */
    protected String _irDeviceId;
    protected IrDeviceBean _irDevice;

    private AlertDialog dialogRename;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass can hide this menu by calling setHasOptionsMenu(false) after super.onCreate,
        // as the fan study screen does.
        setHasOptionsMenu(true);

        // This expects arguments to be set, as the newInstance factories do.
        _irDeviceId = getArguments().getString("arg_ir_device_id");
        if (!TextUtils.isEmpty(_irDeviceId)) {
            _irDevice = IrDeviceManager.sharedInstance().irDeviceForIrDeviceId(_deviceModel.getDevice().getDsn(), _irDeviceId);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is prepared again each time it is shown, so it is cleared first; otherwise
        // every showing would add the items again.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.hh_menu_ir_device_details, menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_rename:
                titleClicked(_irDevice);
                break;
            case R.id.action_study:
                toStudy();
                break;
            case R.id.action_unregister_device:
                deleteDevice(_irDevice);
                break;
        }
        // The item counts as handled even when no case matches.
        return true;
    }

    /**
     * Does nothing by default; subclasses override it to open their study screen.
     */
    protected void toStudy() {

    }

    protected void deleteDevice(final IrDeviceBean device) {
        new AlertDialog.Builder(getActivity())
                // Set Dialog Icon
                .setIcon(R.drawable.icon_sunhome)
                        // Set Dialog Title
                        .setTitle(R.string.deviceDetail_MSG_unregisterConfirmBody)

                        // Positive button
                        .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The wait dialog is shown before the request, and both handlers
                                // dismiss it.
                                HHMainActivity.getInstance().showWaitDialog(R.string.deviceDetail_text_unregistingDevice, R.string.deviceDetail_MSG_waitingUnregisterBody);

                               HHApiClient.getInstance().deleteIrDevice(device)
                                       .subscribe(new Consumer<HttpResultBase>() {
                                           @Override
                                           public void accept(HttpResultBase result) throws Exception {
                                               dismissWaitDialog();
                                               Toast.makeText(getContext(), R.string.deviceDetail_MSG_unregisterSuccess, Toast.LENGTH_SHORT).show();

                                               // The cache entry is removed only after the server
                                               // confirms, and then the screen is popped from the
                                               // back stack.
                                               IrDeviceManager.sharedInstance().deleteIrDevice(_deviceModel.getDevice().getDsn(), device.getSubdevice_id());
                                               getFragmentManager().popBackStack();
                                           }
                                       }, new Consumer<Throwable>() {
                                           @Override
                                           public void accept(Throwable throwable) throws Exception {
                                               dismissWaitDialog();
                                               throwable.printStackTrace();
                                               Toast.makeText(getContext(), R.string.deviceDetail_MSG_unregisterFailed, Toast.LENGTH_SHORT).show();
                                           }
                                       });
                            }

                        })

                        // negative button
                        .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create()
                .show();
    }

    /**
     * Opens a rename dialog filled with the current name. The name is checked locally and then by
     * the name handler, which reports back through iNameHandlerListeners.
     */
    protected void titleClicked(IrDeviceBean device) {

        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setText(device.getSubdevice_name());
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();

        dialogRename = new AlertDialog.Builder(getActivity())
                // Set Dialog Icon
                .setIcon(R.drawable.icon_sunhome)
                        // Set Dialog Title
                .setTitle(R.string.rename_device_text)
                .setView(editText)

                        // Positive button
                        .setPositiveButton(R.string.App_BTN_OK, null)
                        // negative button
                        .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create();
        // An AlertDialog's buttons exist only after show, so getButton must come after this line.
        dialogRename.show();

        // check for empty / special characters before allowing dismiss
        dialogRename.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View newView) {

                // Setting the button's own listener replaces the dialog's default auto-dismiss.
                // The dialog therefore stays open when a check fails, and it is closed only after
                // a successful server update in notExistName.
                final String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The limit applies to the trimmed name: 32 characters pass, 33 are rejected with
                // the same tip as the emoji and special-character checks.
                if (name.length() > 32) {
                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (EmojiFilter.containsEmoji(name)) {
                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (CharacterUtils.isExistSpecialCharacters(name)) {
                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Whichever callback the name handler calls dismisses this wait dialog.
                HHMainActivity.getInstance().showWaitDialog(null, null);
                HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(name, iNameHandlerListeners);
            }
        });
    }

    /**
     * These callbacks receive the result of startCheckName: a name in use, a free name, or a
     * network error.
     */
    HHScenesAndDeviceNameHandler.INameHandlerListeners iNameHandlerListeners = new HHScenesAndDeviceNameHandler.INameHandlerListeners() {

        @Override
        public void existSameName(String name, int type) {
            dismissWaitDialog();
            // 100 means a device has the name, 101 a scene, and 102 another IR device. Any other
            // type only dismisses the wait dialog.
            if (type == 100) {
                Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
            } else if (type == 101) {
                Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
            } else if (type == 102) {//sub device exists
                Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notExistName(final String name) {

            // The clone carries the new name to the server, so _irDevice keeps its old name if the
            // request fails.
            IrDeviceBean update = (IrDeviceBean) _irDevice.clone();
            update.setSubdevice_name(name);

            HHApiClient.getInstance().updateIrDevice(update)
                    .subscribe(new Consumer<HttpResultBase>() {
                        @Override
                        public void accept(HttpResultBase base) throws Exception {

                            dismissWaitDialog();
                            _irDevice.setSubdevice_name(name);
                            IrDeviceManager.sharedInstance().updateIrDevice(_deviceModel.getDevice().getDsn(), _irDevice);
                            Toast.makeText(getContext(), R.string.ir_MSG_tip_update_successful, Toast.LENGTH_SHORT).show();
                            // The rename dialog is closed only on success; after a failure it
                            // stays open so the user can try again.
                            dialogRename.dismiss();
                            updateActionBarInfo(HHMainActivity.getInstance(), _irDevice.getSubdevice_name());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissWaitDialog();
                            throwable.printStackTrace();
                            Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        @Override
        public void networkError(String message) {
            // Network errors use a long toast showing the handler's message, and the rename dialog
            // stays open.
            dismissWaitDialog();
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    };
}
