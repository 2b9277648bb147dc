/*
 * Shows a device row's IR sub-devices as a horizontal strip. The constructor gives the adapter a
 * list that this holder owns, and updateView refills that list and tells the adapter to redraw.
 */
package com.pelvelin.smarthome.device;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.fragments.adapters.HHDeviceSubListAdapter;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class IrControllerDeviceHasSubViewHolder extends PelvelinDeviceViewHolder{
    private RecyclerView device_subdevice_view;
    /**
     * The same object is passed to the adapter's constructor, so updateView changes its contents
     * in place rather than assigning a new list.
     */
    private List<IrDeviceBean> mIrDeviceList;
    protected HHDeviceSubListAdapter _adapter;

    public IrControllerDeviceHasSubViewHolder(View itemView) {
        super(itemView);
        device_subdevice_view = (RecyclerView)itemView.findViewById(R.id.device_subdevice_view);
        mIrDeviceList = new ArrayList<>();
        _adapter = new HHDeviceSubListAdapter(mIrDeviceList);
        device_subdevice_view.setAdapter(_adapter);
    }

    /**
     * ir must be non-null, because ArrayList.addAll throws on null. An empty list clears the
     * strip.
     */
    public void updateView(List<IrDeviceBean> ir) {
        mIrDeviceList.clear();
        mIrDeviceList.addAll(ir);
        // Each call builds a new horizontal LinearLayoutManager and sets it on the RecyclerView
        // before the redraw is requested.
        LinearLayoutManager llm = new LinearLayoutManager(itemView.getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        device_subdevice_view.setLayoutManager(llm);
        _adapter.notifyDataSetChanged();
    }
}
