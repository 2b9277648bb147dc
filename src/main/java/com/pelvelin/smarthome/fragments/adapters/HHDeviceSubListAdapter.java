/*
 * RecyclerView adapter that shows the infrared sub-devices of a hub as cards. Each card gets the
 * device name, an icon chosen by type ID, and text and icon colours that depend on the
 * adapter-wide offline flag. A click on a card goes through the view holder to the
 * MyItemOnClickListener, with the row's position. Holders take the listener when they are created,
 * and binding reads colours through mView, the last inflated card.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.sunvalley.sunhome.R;

import java.util.List;

public class HHDeviceSubListAdapter
        extends RecyclerView.Adapter<HHDeviceSubListAdapter.DeviceSubViewHolder>{
    private static final String LOG_TAG = "HHDeviceSubListAdapter";

    //控制红外设备显示效果
    private boolean isOffline = true;

    private MyItemOnClickListener mMyItemOnClickListener;

    //控制红外设备显示效果
    private List<IrDeviceBean> _irSubDeviceList;
    /**
     * Keeps the caller's list reference, so later changes to that list show only after the adapter
     * is notified.
     */
    public HHDeviceSubListAdapter(List<IrDeviceBean> irDeviceBeanList)
    {
        this._irSubDeviceList = irDeviceBeanList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        if (_irSubDeviceList == null) {
            return 0;
        }
        return _irSubDeviceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (_irSubDeviceList.size() <= 0) {
            return -1;
        }
        return super.getItemViewType(position);
    }
    @Override
    public DeviceSubViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // mView records the most recent card. onBindViewHolder uses it only for a Context and
        // Resources, which every card shares.
        mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hh_cardview_irhassub, parent, false);
        return new DeviceSubViewHolder(mView,mMyItemOnClickListener);
    }

    @Override
    public void onBindViewHolder(DeviceSubViewHolder holder, int position) {
        IrDeviceBean irDeviceBean = _irSubDeviceList.get(position);
        holder.item_irhassub_nametv.setText(irDeviceBean.getSubdevice_name());
        // Type IDs 2, 5 and 10 get the TV, AC and light icons. Everything else, including 1 and 8,
        // which imageByDeviceID maps to their own icons, gets the generic drawable.
        switch (irDeviceBean.getSubdevice_typeID()) {
            //电视机
            case 2:
                holder.item_irhassub_showiv.setImageResource(R.mipmap.ic_tv);
                break;
            //空调
            case 5:
                holder.item_irhassub_showiv.setImageResource(R.mipmap.ic_ac);
                break;
            case 10:
                holder.item_irhassub_showiv.setImageResource(R.mipmap.ic_light);
                break;
            //通用
            default:
                holder.item_irhassub_showiv.setImageResource(R.drawable.generic_device);
                break;
        }

        int textColor,iconColor;
        // The icon starts grey and becomes the theme colour only when online, so offline cards
        // grey both text and icon.
        iconColor = ContextCompat.getColor(mView.getContext(),R.color.disabled_text);
        if(isOffline) {
            Log.v(LOG_TAG,"Offline");
            textColor = mView.getResources().getColor(R.color.disabled_text);
        } else {
            Log.v(LOG_TAG,"Online");
            textColor = mView.getResources().getColor(R.color.card_text);
            iconColor = ContextCompat.getColor(mView.getContext(),R.color.app_theme_primary);
        }
        if (holder.item_irhassub_nametv != null) {
            holder.item_irhassub_nametv.setTextColor(textColor);
        }

        // SRC_ATOP paints iconColor over the icon's opaque pixels only, recolouring the glyph
        // while keeping its shape.
        holder.item_irhassub_showiv.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Must be called before any holders are created. Each holder copies the listener in its
     * constructor, so a later call does not reach existing cards.
     */
    public void setItemOnClickListener(MyItemOnClickListener listener)
    {
        this.mMyItemOnClickListener = listener;
    }

    View mView;

    public static interface OnEditListener {
        void onItemClick(DeviceScene scene);
    }
    public static interface MyItemOnClickListener
    {
        public void onItemOnClick(View view,int position);
    }
    public class DeviceSubViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        private static final String LOG_TAG = "DeviceSubViewHolder";

        public ImageView item_irhassub_showiv ;
        public TextView item_irhassub_nametv;
        public int imageColor;

        private MyItemOnClickListener mListener;

        public DeviceSubViewHolder(View view,
                                   MyItemOnClickListener listener) {
            super(view);
            imageColor = ContextCompat.getColor(view.getContext(),
                    R.color.app_theme_primary);
            RelativeLayout item_irhassub_rl = (RelativeLayout)view
                    .findViewById(R.id.item_irhassub_rl);
            item_irhassub_showiv = (ImageView) view
                    .findViewById(R.id.item_irhassub_showiv);
            item_irhassub_nametv = (TextView) view
                    .findViewById(R.id.item_irhassub_nametv);
            mListener = listener;
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getPosition gives the row's position when it is clicked. With no listener set, the
            // click is ignored.
            if(mListener != null)
                mListener.onItemOnClick(v,getPosition());
        }


    }

    /**
     * Affects only rows bound after this call. The adapter is not notified here.
     */
    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }
}
