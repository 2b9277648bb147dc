/*
 * Feeds an AdapterView with one row per scene appliance so the user can pick devices, each row
 * showing a name, a type-based icon and a selection image. The selection lives on each appliance
 * through isSelect and setSelect, not in the view, so getView restores it on every bind and a
 * recycled row shows the state of its current appliance. Tapping the selection image flips both
 * the appliance flag and the image's selected state. Because the adapter holds the caller's own
 * list, the caller can read the picked appliances straight from it.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.smarthome.handler.DeviceImageHandler;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.sunvalley.sunhome.R;

import java.util.List;

public class HHSceneSelelctDeviceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, holding the list of the last constructed adapter. Each adapter reads its own list.
	 */
	public static volatile List<DeviceSceneAppliances> deviceList;
	private final List<DeviceSceneAppliances> mDeviceList;
	private final LayoutInflater mInflater;

	public HHSceneSelelctDeviceAdapter(Context context,
			List<DeviceSceneAppliances> deviceList) {
		this.context = context;
		HHSceneSelelctDeviceAdapter.deviceList = deviceList;
		this.mDeviceList = deviceList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public DeviceSceneAppliances getItem(int arg0) {
		return mDeviceList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View ret = null;
		// New rows cache their views in a ViewHolder stored as the tag; recycled rows reuse it.
		if (convertView == null) {
			holder = new ViewHolder();
			ret = mInflater.inflate(R.layout.hh_item_scenedevice, null);
			holder.sddevice_icon = (ImageView) ret
					.findViewById(R.id.sddevice_icon);
			holder.sddevice_name = (TextView) ret
					.findViewById(R.id.sddevice_name);
			holder.sddevice_selectiv = (ImageView) ret
					.findViewById(R.id.sddevice_selectiv);
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sddevice_name.setText(mDeviceList.get(position).getmDSName());
		final DeviceSceneAppliances appliance = mDeviceList.get(position);
		int deviceIcon = DeviceSceneAppliances.showDeviceIconByDeviceTye(appliance
				.getmDSType());
		loadDeviceImage(holder.sddevice_icon, deviceIcon, appliance.getmDSDNS());
		holder.sddevice_selectiv.setSelected(appliance.isSelect());
		final ViewHolder viewHolder = holder;
		// Reset on each bind so it toggles the appliance now at this position; e.g. one tap on an
		// unselected appliance sets its flag and its image to selected, and a second tap clears
		// both.
		holder.sddevice_selectiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appliance.isSelect()) {
					appliance.setSelect(false);
					viewHolder.sddevice_selectiv.setSelected(false);
				} else {
					appliance.setSelect(true);
					viewHolder.sddevice_selectiv.setSelected(true);
				}
			}
		});
		return ret;
	}

	class ViewHolder {
		ImageView sddevice_icon;
		TextView sddevice_name;
		ImageView sddevice_selectiv;
	}

	/** 使用本地默认图片 **/
	public void loadDeviceImage(ImageView imageView, int deviceIcon, String dsn) {
		// Turns the icon resource id into a Drawable with this adapter's context, and a
		// DeviceImageHandler keyed by the appliance's dsn puts it on the view.
		DeviceImageHandler imageHandle = new DeviceImageHandler(dsn);
		Drawable deviceImage = context.getResources().getDrawable(deviceIcon);
		imageHandle.showLocalImage(imageView, deviceImage);
	}
}
