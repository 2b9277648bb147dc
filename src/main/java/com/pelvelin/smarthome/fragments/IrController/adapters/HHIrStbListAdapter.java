/*
 * Shows set-top-box entries as a scrolling list, one row per entry with its bname text. setSpList
 * replaces the adapter's own list and redraws every row; each holder reads that same list when its
 * row is tapped and hands the entry and its adapter position to the listener set through
 * setOnItemClickListener.
 */
package com.pelvelin.smarthome.fragments.IrController.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvelin.smarthome.fragments.IrController.OnItemClickListener;
import com.kookong.app.data.StbList;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHIrStbListAdapter extends RecyclerView.Adapter<HHIrStbListAdapter.Holder> {

    /**
     * Owned by the adapter: setSpList copies the given entries in, so later changes to the
     * caller's list do not alter the rows until setSpList is called again.
     */
    private final List<StbList.Stb> stbList = new ArrayList<>();

    public void setOnItemClickListener(OnItemClickListener<StbList.Stb> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener<StbList.Stb> onItemClickListener;

    public void setSpList(List<StbList.Stb> pjList) {
        stbList.clear();
        stbList.addAll(pjList);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_cardview_ir_brand, parent, false);
        return new Holder(inflate);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final StbList.Stb stbData = stbList.get(position);
        holder.textName.setText(stbData.bname);
    }

    @Override
    public int getItemCount() {
        return stbList.size();
    }

    public final class Holder extends RecyclerView.ViewHolder {
        public TextView textName;

        public Holder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.brand_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION (-1) while the row is being removed or the
                    // data has just changed, and stbList.get(-1) would throw; taps with no
                    // listener set are ignored.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(stbList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
