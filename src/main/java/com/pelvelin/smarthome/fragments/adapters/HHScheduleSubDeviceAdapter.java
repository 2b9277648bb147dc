/*
 * Lists IR sub-devices as rows, each with a name and an icon. setData replaces the adapter's own
 * list with the entries given and refreshes the view, and getView reuses recycled rows through a
 * tagged holder. The icon comes from IrSubDeviceCommonInfo based on the device bean.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.fragments.IrControllerManage.IrSubDeviceCommonInfo;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHScheduleSubDeviceAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context context;
    /**
     * Owned by the adapter and filled only through setData, so later changes to the list passed to
     * setData do not reach the rows.
     */
    private final List<IrDeviceBean> _deviceList = new ArrayList<>();

    public HHScheduleSubDeviceAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<IrDeviceBean> deviceList) {
        this._deviceList.clear();
        // Entries are copied in after clearing, so calling setData again replaces the rows rather
        // than adding to them.
        _deviceList.addAll(deviceList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _deviceList.size();
    }

    @Override
    public IrDeviceBean getItem(int position) {
        return _deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when none is recycled; a recycled row carries its holder in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hh_item_subdevice, null);
            holder.as_irSubDeviceIv = (ImageView) convertView.findViewById(R.id.as_irSubDeviceIv);
            holder.as_irSubDeviceTv = (TextView) convertView.findViewById(R.id.as_irSubDeviceTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IrDeviceBean deviceData = _deviceList.get(position);
        holder.as_irSubDeviceTv.setText(deviceData.getSubdevice_name());
        // An empty or null name is shown as empty text, overriding the setText call just above.
        if (TextUtils.isEmpty(deviceData.getSubdevice_name())) {
            holder.as_irSubDeviceTv.setText("");
        } else {
            holder.as_irSubDeviceTv.setText(deviceData.getSubdevice_name());
        }
        int irDeviceResFromDeviceID = IrSubDeviceCommonInfo.imageByDeviceID(deviceData);
        holder.as_irSubDeviceIv.setImageResource(irDeviceResFromDeviceID);

        return convertView;
    }

    /**
     * Returns the internal list itself; changing it alters the rows only after
     * notifyDataSetChanged.
     */
    public List<IrDeviceBean> get_deviceList() {
        return _deviceList;
    }

    class ViewHolder {
        ImageView as_irSubDeviceIv;
        TextView as_irSubDeviceTv;
    }

}
