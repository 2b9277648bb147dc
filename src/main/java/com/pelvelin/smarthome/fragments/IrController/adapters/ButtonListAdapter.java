/*
 * Recycler adapter that shows one button per IR key, labelled with the key's fkey, and reports
 * button taps to an optional listener. setData replaces the adapter's own copy of the keys, and
 * each holder looks its key up again by adapter position when clicked.
 */
package com.pelvelin.smarthome.fragments.IrController.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.smarthome.fragments.IrController.OnItemClickListener;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class ButtonListAdapter extends RecyclerView.Adapter<ButtonListAdapter.Holder> {
    /**
     * The adapter's own copy, refilled by setData, so later changes to the caller's list do not
     * show here.
     */
    private final List<IrDataBean.Key> _keyList = new ArrayList<>();
    private OnItemClickListener<IrDataBean.Key> onItemClickListener;

    public ButtonListAdapter() {
        super();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_item_ir_button, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String fkey = _keyList.get(position).getFkey();
        // Only this one fkey value is relabelled, and only for display; the key passed to the
        // listener keeps its original fkey.
        if ("chang ye deng".equals(fkey)) {
            fkey = "night light";
        }
        holder.button.setText(fkey);
    }

    @Override
    public int getItemCount() {
        return _keyList.size();
    }

    /**
     * list must be non-null, since addAll(null) throws NullPointerException.
     */
    public void setData(List<IrDataBean.Key> list) {
        _keyList.clear();
        _keyList.addAll(list);
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private Button button;

        public Holder(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.btn);

            //Item点击事件
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder has NO_POSITION while its item is being removed or not yet laid
                    // out; the check keeps -1 from being used as an index into _keyList.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(_keyList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener<IrDataBean.Key> listener) {
        onItemClickListener = listener;
    }
}
