/*
 * Feeds an AdapterView with one swipeable row per scene appliance, showing its name, an icon
 * chosen from its type, and an on/off action toggle. getView inflates a new row or reuses one,
 * then rebinds every view and click listener to the appliance at that position. Tapping the toggle
 * replaces the appliance's action set in place with the single opposite action. Tapping delete
 * closes the swipe and passes the appliance to the OnDeleteListener given through setListener, so
 * that listener must be set before a delete tap.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelvelin.smarthome.handler.DeviceImageHandler;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.sunvalley.sunhome.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HHSceneDeviceInfoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, holding the list of the last constructed adapter. Each adapter reads its own list.
	 */
	public static volatile List<DeviceSceneAppliances> deviceList;
	/**
	 * The caller's own list, not a copy, so action changes made by the toggle on its appliances
	 * are visible to the caller.
	 */
	private final List<DeviceSceneAppliances> mDeviceList;
	private final LayoutInflater mInflater;
	protected OnDeleteListener onListener;

	public HHSceneDeviceInfoAdapter(Context context,
			List<DeviceSceneAppliances> deviceList) {
		this.context = context;
		HHSceneDeviceInfoAdapter.deviceList = deviceList;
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
		ViewHolder holder =  null;
		View ret = null;
		// A fresh row is inflated and its views cached in a ViewHolder stored as the row's tag; a
		// recycled convertView already carries that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			ret = mInflater.inflate(R.layout.hh_item_scenedeviceinfo, null);
			holder.sddevice_icon = (ImageView) ret
					.findViewById(R.id.sddevice_icon);
			holder.sddevice_action = (TextView) ret
					.findViewById(R.id.sddevice_action);
			holder.sddevice_name = (TextView) ret
					.findViewById(R.id.sddevice_name);
			holder.sddevice_actioniv = (ImageView)ret
					.findViewById(R.id.sddevice_actioniv);
			holder.delete = (Button) ret.findViewById(R.id.delete);
			ret.setTag(holder);
		} else {
			ret =convertView;
			holder = (ViewHolder) convertView.getTag();	
		}
		final DeviceSceneAppliances appliance = mDeviceList.get(position);
		
		holder.sddevice_name.setText(appliance.getmDSName());
		// The toggle shows selected for any action other than "turnOff", e.g. {"turnOff"} is
		// unselected and {"turnOn"} is selected; with several actions, the one iterated last
		// decides.
		Set<String> actionSet = appliance.getmDSAcitons();
		for(String action:actionSet){
			if(action.equals("turnOff")){
				holder.sddevice_actioniv.setSelected(false);
			}else{
				holder.sddevice_actioniv.setSelected(true);
			}
		}
		// The swipe container is looked up on every bind through getSwipeLayoutResourceId, which a
		// subclass may override per position; PullOut mode pulls the hidden delete button out
		// beside the row content.
		final SwipeLayout mSwipeLayout = ((SwipeLayout) ret
                .findViewById(getSwipeLayoutResourceId(position)));
		mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		int deviceIcon = DeviceSceneAppliances.showDeviceIconByDeviceTye(appliance.getmDSType());
		loadDeviceImage(holder.sddevice_icon, deviceIcon,appliance.getmDSDNS());
		final ViewHolder viewHolder = holder;
		// Listeners are replaced on each bind, so a recycled row closes its own swipe and reports
		// the appliance now at this position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeLayout.close();
                onListener.onItemClick(appliance);
            }
        });
		holder.sddevice_actioniv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSwipeLayout.close();
				// The set is rebuilt rather than edited: a "turnOff" action becomes {"turnOn"}
				// with the icon selected, any other action becomes {"turnOff"} with it deselected,
				// and the new set replaces the old one on the appliance.
				Set<String> actionSetNew = new HashSet<String>(); 
				Set<String> actionSet = appliance.getmDSAcitons();
				String newAction = "";
				for(String action:actionSet){
					if(action.equals("turnOff")){
						newAction="turnOn";
						viewHolder.sddevice_actioniv.setSelected(true);
					}else{
						newAction="turnOff";
						viewHolder.sddevice_actioniv.setSelected(false);
					}
				}
				actionSetNew.add(newAction);
				appliance.setmDSAcitons(actionSetNew);
			}
		});
		return ret;
	}

	/**
	 * Returns R.id.swipe whatever the position.
	 */
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	
	class ViewHolder {
		ImageView sddevice_icon;
		TextView sddevice_action;
		TextView sddevice_name;
		ImageView sddevice_actioniv;
		Button delete;
	}

	public void setListener(OnDeleteListener onListener) {
		this.onListener = onListener;
	}

	public interface OnDeleteListener {
		public void onItemClick(DeviceSceneAppliances sceneAppliances); // 声明执行的接口
	}

	
	/** 使用本地默认图片 **/
	public void loadDeviceImage(ImageView imageView, int deviceIcon, String dsn) {
		// Turns the icon resource id into a Drawable with this adapter's context, and a
		// DeviceImageHandler keyed by the appliance's dsn puts it on the view.
		DeviceImageHandler imageHandle = new DeviceImageHandler(dsn);
		Drawable deviceImage = context.getResources()
				.getDrawable(deviceIcon);
		imageHandle.showLocalImage(imageView, deviceImage);
	}
}
