/*
 * Shows the user's IR devices as cards with a name, a brand and a type icon, and passes taps and
 * long presses to listeners. setData replaces the adapter's own copy of the devices. Each holder
 * looks its device up again by adapter position when an event arrives, so it stays correct after
 * the list changes. The tap listener comes through the constructor and the long-press listener
 * through a setter.
 */
package com.pelvelin.smarthome.fragments.IrController.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.fragments.IrController.OnItemClickListener;
import com.pelvelin.smarthome.fragments.IrController.OnItemLongClickListener;
import com.pelvelin.smarthome.fragments.IrController.OnMenuItemClickListener;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHIrDeviceListAdapter extends RecyclerView.Adapter<HHIrDeviceListAdapter.IrDeviceViewHolder> {

    private static final String LOG_TAG = "DeviceListAdapter";

    /**
     * The adapter's own copy, refilled by setData; changes to the caller's list do not reach the
     * rows until setData is called again.
     */
    private final List<IrDeviceBean> _deviceList = new ArrayList<>();

    private OnItemClickListener<IrDeviceBean> onItemClickListener;
    private OnItemLongClickListener<IrDeviceBean> onItemLongClickListener;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * listener may be null, in which case the holder's check ignores taps.
     */
    public HHIrDeviceListAdapter(OnItemClickListener<IrDeviceBean> listener) {
        super();
        this.onItemClickListener = listener;
    }

    /**
     * deviceList must be non-null, since addAll(null) throws NullPointerException.
     */
    public void setData(List<IrDeviceBean> deviceList) {
        _deviceList.clear();
        _deviceList.addAll(deviceList);
        notifyDataSetChanged();
    }

    // 设置菜单点击事件
    public void setOnMenuItemClickListener(OnMenuItemClickListener<IrDeviceBean> onItemClickListener) {
        this.onMenuItemClickListener = onItemClickListener;
    }

    // 设置长按事件
    public void setOnItemLongClickListener(OnItemLongClickListener<IrDeviceBean> onItemClickListener) {
        this.onItemLongClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        if (_deviceList == null)
            return 0;

        return _deviceList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getItemCount() - 1.
     */
    public IrDeviceBean getItem(int position) {
        return _deviceList.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the one card layout, so every position reports the same view type.
        return 0;

    }

    @Override
    public IrDeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hh_cardview_ir_device, viewGroup, false);
        return new IrDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IrDeviceViewHolder deviceViewHolder, int i) {
        IrDeviceBean deviceBean = _deviceList.get(i);

        deviceViewHolder.textName.setText(deviceBean.getSubdevice_name());
        // A null or empty brand name sets an empty string, so a recycled card never keeps the
        // previous device's brand.
        if (TextUtils.isEmpty(deviceBean.getBand_name())) {
            deviceViewHolder.textBrand.setText("");
        } else {
            deviceViewHolder.textBrand.setText(deviceBean.getBand_name());
        }

        int type = deviceBean.getSubdevice_typeID();
        // Type IDs 1, 2, 5, 8 and 10 each pick their own icon; these are the same IDs that
        // HHIrDeviceTypeAdapter labels. Any other ID gets the generic device drawable. Every
        // branch sets an image, so a recycled view is always overwritten.
        switch (type) {
            case 1:
                deviceViewHolder.imageState.setImageResource(R.mipmap.ic_stb);
                break;
            case 2:
                deviceViewHolder.imageState.setImageResource(R.mipmap.ic_tv);
                break;
            case 5:
                deviceViewHolder.imageState.setImageResource(R.mipmap.ic_ac);
                break;
            case 8:
                deviceViewHolder.imageState.setImageResource(R.mipmap.ic_fan);
                break;
            case 10:
                deviceViewHolder.imageState.setImageResource(R.mipmap.ic_light);
                break;
            default:
                deviceViewHolder.imageState.setImageResource(R.drawable.generic_device);
                break;
        }
    }


    public final class IrDeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageState;
        private TextView textName;
        private TextView textBrand;

        public IrDeviceViewHolder(final View itemView) {
            super(itemView);

            //Item点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION appears while the row is being removed or before layout;
                    // skipping it avoids reading index -1.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(_deviceList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (onItemLongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemLongClickListener.onItemLongClick(_deviceList.get(getAdapterPosition()), getAdapterPosition());
                    }

                    // Returning false leaves the long press unconsumed, so on release the
                    // framework still performs the ordinary click and both listeners can fire for
                    // one gesture.
                    return false;
                }
            });

            imageState = (ImageView) itemView.findViewById(R.id.device_state);
            textName = (TextView) itemView.findViewById(R.id.device_name);
            textBrand = (TextView) itemView.findViewById(R.id.device_brand_name);
        }
    }
}
