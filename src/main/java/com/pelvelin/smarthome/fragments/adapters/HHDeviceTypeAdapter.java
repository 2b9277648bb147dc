/*
 * RecyclerView adapter that lists device types to choose from. Each DeviceTypeBean carries an ID,
 * a display name and an OEMInfo.HHDeviceType. Binding shows the name and the image resource that
 * SelectDeviceType.showDeviceImage returns for the enum. A click on a card is passed to
 * MyItemOnClickListener with the row's position, using the listener each holder captured when it
 * was created.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.sunvalley.sunhome.R;

import java.io.Serializable;
import java.util.List;

public class HHDeviceTypeAdapter extends RecyclerView.Adapter<HHDeviceTypeAdapter.SDTViewHolder> {
    private static final String LOG_TAG = "HHDeviceTypeAdapter";
    private MyItemOnClickListener mMyItemOnClickListener;

    List<DeviceTypeBean> mSDTbeans;
    public HHDeviceTypeAdapter(List<DeviceTypeBean> sceneDatas){
        mSDTbeans = sceneDatas;
    }
    /**
     * Row model. It is Serializable, so it can go through Java serialization. The enum field, not
     * the ID, chooses the icon.
     */
    public static class DeviceTypeBean implements Serializable {
        private int mSDTID;
        private String mSDTName;
        private OEMInfo.HHDeviceType mSDTEnum;
        public OEMInfo.HHDeviceType getmSDTEnum() {
            return mSDTEnum;
        }

        public void setmSDTEnum(OEMInfo.HHDeviceType mSDTEnum) {
            this.mSDTEnum = mSDTEnum;
        }

        public int getmSDTID() {
            return mSDTID;
        }

        public void setmSDTID(int mSDTID) {
            this.mSDTID = mSDTID;
        }

        public String getmSDTName() {
            return mSDTName;
        }

        public void setmSDTName(String mSDTName) {
            this.mSDTName = mSDTName;
        }
    }
    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        if(mSDTbeans == null) return 0;
        return mSDTbeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list reports type -1. Otherwise every row uses the default single view type.
        if(mSDTbeans.size() <= 0) return -1;
        return super.getItemViewType(position);
    }

    @Override
    public SDTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hh_cardview_selectdevicetype, parent, false);
        SDTViewHolder sdtViewHolder = new SDTViewHolder(view, mMyItemOnClickListener);
        return sdtViewHolder;
    }

    @Override
    public void onBindViewHolder(SDTViewHolder holder, int position) {
        DeviceTypeBean sdtadapter = mSDTbeans.get(position);
        holder.item_SDT_nametv.setText(sdtadapter.getmSDTName());
        // The image is chosen from the enum, so a bean with a null enum depends on how
        // showDeviceImage handles null.
        final int showid = SelectDeviceType.showDeviceImage(sdtadapter.getmSDTEnum());
        holder.item_SDT_showiv.setImageResource(showid);
    }

    /**
     * Holders read the listener when they are created, so it has to be set before the list is
     * first laid out for clicks to reach it.
     */
    public void setItemOnClickListener(MyItemOnClickListener listener){
        this.mMyItemOnClickListener = listener;
    }

    public static interface OnEditListener {
        void onItemClick(DeviceScene scene);
    }

    public static interface MyItemOnClickListener {
        public void onItemOnClick(View view, int position);
    }

    public class SDTViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private static final String LOG_TAG = "SDTViewHolder";
        public ImageView item_SDT_showiv ;
        public TextView item_SDT_nametv;
        private MyItemOnClickListener mListener;

        public SDTViewHolder(View view, MyItemOnClickListener listener) {
            super(view);
            item_SDT_showiv = (ImageView) view.findViewById(R.id.item_SDT_showiv);
            item_SDT_nametv = (TextView) view.findViewById(R.id.item_SDT_nametv);
            mListener = listener;
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // With no listener the click is dropped. Otherwise the listener receives the clicked
            // card's view and the row's position at that moment.
            if(mListener != null)
                mListener.onItemOnClick(v,getPosition());
        }


    }
}
