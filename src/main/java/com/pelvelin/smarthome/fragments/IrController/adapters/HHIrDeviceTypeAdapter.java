/*
 * Lists device types to choose from, each labelled from its numeric type and shown with an
 * optional image, and reports the chosen type to a listener. The list arrives once through the
 * constructor and is held by reference, not copied.
 */
package com.pelvelin.smarthome.fragments.IrController.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.IrController.OnItemClickListener;
import com.sunvalley.sunhome.R;

import java.util.List;

/**
 * 待选择设备列表的适配器
 *
 */

public class HHIrDeviceTypeAdapter extends RecyclerView.Adapter<HHIrDeviceTypeAdapter.Holder> {


    /**
     * Held by reference, so changes the caller makes to this list show only after the adapter is
     * notified. A null list shows as empty.
     */
    private List<IrDeviceTypeBean> _typeList;
    private OnItemClickListener<IrDeviceTypeBean> onItemClickListener;

    //设置点击事件
    public void setOnItemClickListener(OnItemClickListener<IrDeviceTypeBean> listener) {
        onItemClickListener = listener;
    }


    public HHIrDeviceTypeAdapter(List<IrDeviceTypeBean> list) {
        super();
        _typeList = list;
    }

    @Override
    public int getItemCount() {
        if (_typeList == null) {
            return 0;
        }
        return _typeList.size();
    }

    public IrDeviceTypeBean getItem(int position) {
        return _typeList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_cardview_selectdevicetype, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        IrDeviceTypeBean irDeviceTypeBean = _typeList.get(position);

        int type = irDeviceTypeBean.getType();
        // Types 1, 2, 5, 8 and 10 map to string resources; any other type shows a fixed literal
        // label instead of a resource.
        switch (type) {
            case 1:
                holder.textName.setText(R.string.ir_TEXT_type_stb);
                break;
            case 2:
                holder.textName.setText(R.string.ir_TEXT_type_tv);
                break;
            case 5:
                holder.textName.setText(R.string.ir_TEXT_type_ac);
                break;
            case 8:
                holder.textName.setText(R.string.ir_TEXT_type_fan);
                break;
            case 10:
                holder.textName.setText(R.string.ir_TEXT_type_light);
                break;
            default:
                holder.textName.setText("其他");
                break;
        }
        int res = irDeviceTypeBean.getImageRes();
        // imageRes stays 0 unless setImageRes was called. In that case no image is set, and the
        // view keeps whatever image it already showed.
        if (res > 0) {
            holder.imageState.setImageResource(res);
        }
    }

    public final class Holder extends RecyclerView.ViewHolder {

        private ImageView imageState;
        private TextView textName;

        public Holder(final View itemView) {
            super(itemView);


            //Item点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps while the row has no adapter position, which would otherwise give
                    // index -1.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(_typeList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });


            imageState = (ImageView) itemView.findViewById(R.id.item_SDT_showiv);
            textName = (TextView) itemView.findViewById(R.id.item_SDT_nametv);
        }
    }

    /**
     * One entry of the type list: the numeric type plus an optional drawable resource ID, which is
     * 0 when never set.
     */
    public static class IrDeviceTypeBean {
        private int type;
        private int imageRes;

        public IrDeviceTypeBean(int type) {
            super();
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getImageRes() {
            return imageRes;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }
    }

}
