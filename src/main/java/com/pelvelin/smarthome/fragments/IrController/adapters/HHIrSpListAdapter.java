/*
 * Lists sp entries by their spName on the same card layout the brand list uses, and reports taps
 * to an optional listener. setSpList replaces the adapter's own copy of the entries and clear
 * empties it; both then refresh the whole list.
 */
package com.pelvelin.smarthome.fragments.IrController.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.IrController.OnItemClickListener;
import com.kookong.app.data.SpList;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHIrSpListAdapter extends RecyclerView.Adapter<HHIrSpListAdapter.Holder> {
    private final List<SpList.Sp> spList = new ArrayList<>();
    private OnItemClickListener<SpList.Sp> onItemClickListener;

    public HHIrSpListAdapter() {
        super();
    }

    public void setOnItemClickListener(OnItemClickListener<SpList.Sp> listener) {
        onItemClickListener = listener;
    }

    /**
     * Copies the entries, so the caller's list may change afterwards without affecting the rows;
     * list must be non-null.
     */
    public void setSpList(List<SpList.Sp> list) {
        spList.clear();
        spList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        spList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the brand card layout, which is why the name view is looked up by the brand_name
        // ID.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_cardview_ir_brand, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SpList.Sp sp = spList.get(position);
        holder.textName.setText(sp.spName);
    }

    @Override
    public int getItemCount() {
        return spList.size();
    }

    public final class Holder extends RecyclerView.ViewHolder {
        public TextView textName;

        public Holder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.brand_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row without an adapter position, such as one being removed, would give
                    // index -1, so such taps are dropped.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        onItemClickListener.onItemClick(spList.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }
}
