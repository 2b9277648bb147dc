/*
 * Keeps process-wide in-memory caches for IR remote sub-devices, reached through sharedInstance,
 * which creates one instance on first use. Device lists are stored by reference per gateway dsn
 * and edited in place. Deleting a device or a whole gateway also drops the channels, buttons and
 * AC state stored under each removed subdevice id. Channel and button edits post a MessageEvent on
 * the default EventBus only after changing the cache, so a subscriber that reads the cache on the
 * event finds the change. A separate study list collects learned buttons by fid until initToStudy
 * clears it.
 */
package com.pelvelin.smarthome.fragments.IrController.cache;

import android.text.TextUtils;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.http.bean.AcStateBean;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.CustomChannelBean;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.fragments.IrController.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * In-memory caches of IR sub-devices keyed by gateway dsn, and of channels, buttons and AC state
 * keyed by subdevice id, plus a list of learned buttons. Channel changes post
 * ACTION_CHANNEL_CHANGED and button changes post ACTION_BUTTON_CHANGED.
 */
public class IrDeviceManager {
    /**
     * Created lazily by sharedInstance and never reset; clearAllCache empties the maps but keeps
     * this instance.
     */
    private static IrDeviceManager irDeviceManager;
    private final Map<String, List<IrDeviceBean>> irDeviceMap = new HashMap<>();
    /**
     * Keyed by the irdata id as a decimal string, so mergeIrDatas and irDataForIrId must both
     * build keys with String.valueOf.
     */
    private final Map<String, IrDataBean> irDatasMap = new HashMap<>();
    /**
     * Read and removed by subdevice id in acStateForIrDeviceId, updateAcState and the delete
     * methods.
     */
    private final Map<String, AcStateBean> acStateBeanMap = new HashMap<>();
    private final Map<String, List<CustomChannelBean>> channelsMap = new HashMap<>();
    private final Map<String, List<CustomButtonBean>> buttonsMap = new HashMap<>();

    private IrDeviceManager() {

    }

    public static IrDeviceManager sharedInstance() {
        if (irDeviceManager == null) {
            irDeviceManager = new IrDeviceManager();
        }
        return irDeviceManager;
    }

    /**
     * ir 设备缓存
     *
     * @param dsn        设备dsn
     * @param irDevicees 设备
     */
    public void mergeIrDevices(String dsn, List<IrDeviceBean> irDevicees) {
        if (irDevicees != null && !TextUtils.isEmpty(dsn)) {
            // The list is kept by reference and replaces any earlier one for this dsn. Later add,
            // update and delete calls change it in place, so the caller's list changes too. A null
            // list or an empty dsn leaves the old entry.
            irDeviceMap.put(dsn, irDevicees);
        }
    }

    /**
     * 根据dsn获得irdevice
     *
     * @param dsn
     * @return
     */
    public List<IrDeviceBean> irDevicesForDsn(String dsn) {
        // Returns the cached list itself, or null when the dsn was never merged or has been
        // deleted.
        return irDeviceMap.get(dsn);
    }

    /**
     * 根据subDeviceId获取irdevice
     *
     * @param dsn
     * @param irDeviceId
     * @return
     */
    public IrDeviceBean irDeviceForIrDeviceId(String dsn, String irDeviceId) {
        // Returns null for empty arguments, when the dsn has no cached list or when no id
        // matches.
        if (TextUtils.isEmpty(dsn) || TextUtils.isEmpty(irDeviceId)) {
            return null;
        }
        List<IrDeviceBean> irDeviceBeens = irDevicesForDsn(dsn);
        if (irDeviceBeens == null) {
            return null;
        }
        for (IrDeviceBean irDeviceBeen : irDeviceBeens) {
            if (irDeviceId.equals(irDeviceBeen.getSubdevice_id())) {
                return irDeviceBeen;
            }
        }
        return null;
    }

    /**
     * 更新ir device
     *
     * @param dsn
     * @param device
     */
    public void updateIrDevice(String dsn, IrDeviceBean device) {
        if (TextUtils.isEmpty(dsn) || device == null) {
            return;
        }
        List<IrDeviceBean> irDeviceBeens = irDevicesForDsn(dsn);
        if (irDeviceBeens == null) {
            return;
        }
        for (IrDeviceBean ird : irDeviceBeens) {
            // device.getSubdevice_id() must not be null. Replacing through set keeps the list
            // size, so the loop's iterator stays valid. Only the first entry with that id is
            // replaced, and an unknown id changes nothing.
            if (device.getSubdevice_id().equals(ird.getSubdevice_id())) {
                int index = irDeviceBeens.indexOf(ird);
                irDeviceBeens.set(index, device);
                return;
            }
        }
    }

    /**
     * 添加IR 设备
     *
     * @param dsn
     * @param device
     */
    public void addIrDevice(String dsn, IrDeviceBean device) {
        if (TextUtils.isEmpty(dsn) || device == null) {
            return;
        }
        List<IrDeviceBean> irDeviceBeens = irDevicesForDsn(dsn);
        if (irDeviceBeens != null) {
            // The id is not checked, so adding a device whose subdevice id is already listed
            // leaves two entries, and lookups by id then find the first.
            irDeviceBeens.add(device);
        } else {
            irDeviceBeens = new ArrayList<>();
            irDeviceBeens.add(device);
            // A new list is stored only when there was none; mergeIrDevices accepts it because dsn
            // was checked non-empty above.
            mergeIrDevices(dsn, irDeviceBeens);
        }
    }

    /**
     * 删除网关下的所有IR设备
     *
     * @param dsn
     */
    public void deleteAllIrDevice(String dsn) {
        // The device list is needed to learn which subdevice ids to drop from the other maps, so
        // it is removed from irDeviceMap only after the loop; an unknown dsn removes nothing.
        List<IrDeviceBean> irDeviceBeens = irDevicesForDsn(dsn);
        if (irDeviceBeens != null) {
            for (IrDeviceBean irDeviceBeen : irDeviceBeens) {
                buttonsMap.remove(irDeviceBeen.getSubdevice_id());
                channelsMap.remove(irDeviceBeen.getSubdevice_id());
                acStateBeanMap.remove(irDeviceBeen.getSubdevice_id());
            }
            irDeviceMap.remove(dsn);
        }

    }

    /**
     * 删除一个IR设备
     *
     * @param dsn
     * @param irDeviceId
     */
    public void deleteIrDevice(String dsn, String irDeviceId) {
        if (TextUtils.isEmpty(dsn) || TextUtils.isEmpty(irDeviceId)) {
            return;
        }
        List<IrDeviceBean> irDeviceBeens = irDevicesForDsn(dsn);
        if (irDeviceBeens == null) {
            return;
        }
        for (IrDeviceBean irDeviceBeen : irDeviceBeens) {
            if (irDeviceId.equals(irDeviceBeen.getSubdevice_id())) {
                // The removal inside the for-each loop is followed at once by return, so the
                // iterator never advances after the list changed and no
                // ConcurrentModificationException occurs.
                irDeviceBeens.remove(irDeviceBeen);
                buttonsMap.remove(irDeviceId);
                channelsMap.remove(irDeviceId);
                acStateBeanMap.remove(irDeviceId);
                return;
            }
        }
    }

    /**
     * 清空所有的缓存
     */
    public void clearAllCache() {
        LogUtil.d("clearAllCache");
        // irDatasMap and the study list are not cleared here.
        irDeviceMap.clear();
        acStateBeanMap.clear();
        channelsMap.clear();
        buttonsMap.clear();
    }

    /**
     * 判断用户输入的设备名称与当前用户的设备是否重名
     */
    public boolean checkConflictSubdeviceName(String dsn, String name) {
        // With an empty dsn or no cached list, only the account's devices are checked. Otherwise a
        // cached subdevice name that equals name exactly returns true before that check. Example:
        // cached "Tv" does not match "tv", but a device named "TV" in the device manager does,
        // because isExistDeviceName ignores case.
        if (!TextUtils.isEmpty(dsn)) {
            List<IrDeviceBean> irDeviceBeens = irDevicesForDsn(dsn);
            if (irDeviceBeens == null) {
                return isExistDeviceName(name);
            }

            for (IrDeviceBean irDeviceBeen : irDeviceBeens) {
                if (irDeviceBeen.getSubdevice_name().equals(name)) {
                    return true;
                }
            }
        }
        return isExistDeviceName(name);
    }

    /**
     * 判断设备名称是否存在
     */
    private boolean isExistDeviceName(final String deviceName) {
        List<AylaDevice> devices = AMAPCore.sharedInstance().getDeviceManager().getDevices();
        for (AylaDevice device : devices) {
            // Both sides are lowercased with the default locale before comparing, so name and
            // every friendly name must be non-null.
            if (device.getFriendlyName().toLowerCase().equals(deviceName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 合并irData信息
     *
     * @param irData
     */
    public void mergeIrDatas(IrDataBean irData) {
        String key = String.valueOf(irData.getIrdata_id());
        // The first entry stored for an id is kept, and later ones with the same id are ignored.
        if (irData != null && !irDatasMap.containsKey(key)) {
            irDatasMap.put(key, irData);
        }
    }

    public IrDataBean irDataForIrId(int irId) {
        String key = String.valueOf(irId);
        return irDatasMap.get(key);
    }

    public void mergeAcState(String dsn, AcStateBean acState) {
        if (acState != null && !TextUtils.isEmpty(dsn)) {
            // Stored under the given key, in the map that acStateForIrDeviceId reads by subdevice
            // id; a null state or an empty key is ignored.
            acStateBeanMap.put(dsn, acState);
        }
    }

    public AcStateBean acStateForIrDeviceId(String irDeviceId) {
        return acStateBeanMap.get(irDeviceId);
    }

    public void updateAcState(String irDeviceId, AcStateBean stateBean) {
        // Unlike mergeAcState this has no checks, so a null state is stored as a value; removing
        // before put gives the same result as put alone.
        acStateBeanMap.remove(irDeviceId);
        acStateBeanMap.put(irDeviceId, stateBean);
    }

    /**
     * 合并所有channels
     *
     * @param irDeviceId
     * @param channels
     */
    public void mergeChannels(String irDeviceId, List<CustomChannelBean> channels) {
        if (channels != null && !TextUtils.isEmpty(irDeviceId)) {
            // Replaces the stored list by reference; null channels or an empty id leave the old
            // entry.
            channelsMap.put(irDeviceId, channels);
        }
    }

    /**
     * 根据设备irid获取其所拥有的所有channels
     *
     * @param irDeviceId
     * @return
     */
    public List<CustomChannelBean> channelsForIrDeviceId(String irDeviceId) {
        return channelsMap.get(irDeviceId);
    }

    /**
     * 添加频道
     *
     * @param irDeviceId
     * @param channel
     */
    public void addChannel(String irDeviceId, CustomChannelBean channel) {
        List<CustomChannelBean> channels = channelsForIrDeviceId(irDeviceId);
        // When the device has no list yet, a new one is created; with an empty id mergeChannels
        // drops it, yet the event is still posted. Duplicates are not checked.
        if (channels == null) {
            channels = new ArrayList<>();
        }
        channels.add(channel);
        mergeChannels(irDeviceId, channels);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_CHANNEL_CHANGED));
    }

    /**
     * 删除频道
     *
     * @param irDeviceId
     * @param channel
     */
    public void deleteChannel(String irDeviceId, CustomChannelBean channel) {
        List<CustomChannelBean> channels = channelsForIrDeviceId(irDeviceId);
        if (channels != null) {
            // remove relies on CustomChannelBean.equals and removes the first equal entry. With no
            // cached list, mergeChannels receives null and stores nothing, and the event is posted
            // either way.
            channels.remove(channel);
        }
        mergeChannels(irDeviceId, channels);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_CHANNEL_CHANGED));
    }

    /**
     * 更新频道
     *
     * @param irDeviceId
     * @param channel
     */
    public void updateChannel(String irDeviceId, CustomChannelBean channel) {

        List<CustomChannelBean> channels = channelsForIrDeviceId(irDeviceId);
        if (channels != null && !channels.isEmpty()) {
            for (CustomChannelBean c : channels) {
                // Channels are matched by id, and ACTION_CHANNEL_CHANGED is posted even when
                // nothing matched or no list exists.
                if (c.getId().equals(channel.getId())) {
                    channels.set(channels.indexOf(c), channel);
                    break;
                }
            }
        }
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_CHANNEL_CHANGED));
    }


    /**
     * 合并所有buttons
     *
     * @param irDeviceId
     * @param buttons
     */
    public void mergeButtons(String irDeviceId, List<CustomButtonBean> buttons) {
        if (buttons != null && !TextUtils.isEmpty(irDeviceId)) {
            buttonsMap.put(irDeviceId, buttons);
        }
    }

    /**
     * 根据设备irid获取其所拥有的所有buttons
     *
     * @param irDeviceId
     * @return
     */
    public List<CustomButtonBean> buttonsForIrDeviceId(String irDeviceId) {
        return buttonsMap.get(irDeviceId);
    }

    /**
     * 根据fid获取按钮
     *
     * @param irDeviceId
     * @return
     */
    public CustomButtonBean buttonForFid(String irDeviceId, int fid) {
        // Returns the first cached button whose fid matches, or null when the device has no
        // buttons or none matches; for example, fid 0 finds the first button the buttons adapter
        // would list.
        List<CustomButtonBean> buttons = buttonsForIrDeviceId(irDeviceId);
        if (buttons == null || buttons.isEmpty()) {
            return null;
        }

        for (CustomButtonBean b : buttons) {
            if (b.getFid() == fid) {
                return b;
            }
        }

        return null;
    }

    /**
     * 添加按钮
     *
     * @param irDeviceId
     */
    public void addButton(String irDeviceId, CustomButtonBean buttonBean) {
        List<CustomButtonBean> buttons = buttonsForIrDeviceId(irDeviceId);
        // Same flow as addChannel: a missing list is created, the button is appended without a
        // duplicate check, and ACTION_BUTTON_CHANGED is posted.
        if (buttons == null) {
            buttons = new ArrayList<>();
        }
        buttons.add(buttonBean);
        mergeButtons(irDeviceId, buttons);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_BUTTON_CHANGED));
    }

    /**
     * 删除按钮
     *
     * @param irDeviceId
     * @param button
     */
    public void deleteButton(String irDeviceId, CustomButtonBean button) {
        List<CustomButtonBean> buttons = buttonsForIrDeviceId(irDeviceId);
        // Unlike deleteChannel, a device with no list gets an empty one stored, so afterwards
        // buttonsForIrDeviceId returns an empty list instead of null.
        if (buttons == null) {
            buttons = new ArrayList<>();
        }
        buttons.remove(button);
        mergeButtons(irDeviceId, buttons);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_BUTTON_CHANGED));
    }

    /**
     * 更新按钮
     *
     * @param irDeviceId
     * @param buttonBean
     */
    public void updateButton(String irDeviceId, CustomButtonBean buttonBean) {
        List<CustomButtonBean> buttons = buttonsForIrDeviceId(irDeviceId);
        // Buttons are matched by id, and ACTION_BUTTON_CHANGED is posted even when none matched or
        // the device has no cached list.
        if (buttons == null) {
            EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_BUTTON_CHANGED));
            return;
        }
        for (CustomButtonBean button : buttons) {
            if (button.getId().equals(buttonBean.getId())) {
                int index = buttons.indexOf(button);
                // set keeps the list size, so the for-each iterator stays valid until the break.
                buttons.set(index, buttonBean);

                mergeButtons(irDeviceId, buttons);
                break;
            }
        }
        EventBus.getDefault().post(new MessageEvent(MessageEvent.ACTION_BUTTON_CHANGED));
    }

    /**
     * Not tied to any device or dsn: it holds at most one button per fid until initToStudy clears
     * it, and clearAllCache leaves it untouched.
     */
    private final List<CustomButtonBean> buttonListForInitStudy = new ArrayList<>();

    /**
     * 初始化学习列表
     */
    public void initToStudy() {
        buttonListForInitStudy.clear();
    }

    /**
     * 学习数据
     *
     * @param button
     */
    public void addButtonToStudyList(CustomButtonBean button) {
        // A button whose fid is already listed replaces that entry in place; otherwise it is
        // appended. Example: with fids [1, 3], adding fid 3 keeps [1, 3] with the new button
        // second, and adding fid 5 gives [1, 3, 5].
        for (CustomButtonBean b : buttonListForInitStudy) {
            if (b.getFid() == button.getFid()) {
                buttonListForInitStudy.set(buttonListForInitStudy.indexOf(b), button);
                return;
            }
        }
        buttonListForInitStudy.add(button);
    }

    public List<CustomButtonBean> getStudyList() {
        // Returns the live list, not a copy, so later addButtonToStudyList or initToStudy calls
        // change what the caller holds.
        return buttonListForInitStudy;
    }

    /**
     * 判断是否已学习
     *
     * @param fid
     * @return
     */
    public boolean isStudied(int fid) {
        for (CustomButtonBean b : buttonListForInitStudy) {
            if (b.getFid() == fid) {
                return true;
            }
        }
        return false;
    }
}
