/*
 * Shows custom TV channels as rows with a name and a number, from a list held by the adapter and
 * replaced through setData. A tap passes the row's channel and position to the item listener. A
 * long press opens a popup menu built from hh_menu_ir_channel and forwards the chosen menu item,
 * with that channel, to the menu listener. Both listeners are read when the gesture happens, so
 * they can be set before or after the list.
 */
package com.pelvelin.smarthome.fragments.IrController.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelvelin.http.bean.CustomChannelBean;
import com.pelvelin.smarthome.fragments.IrController.OnItemClickListener;
import com.pelvelin.smarthome.fragments.IrController.OnMenuItemClickListener;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHTvChannelAdapter extends RecyclerView.Adapter<HHTvChannelAdapter.Holder> {

    /**
     * Never null and owned by the adapter; setData copies entries into it, and getItem and the row
     * handlers read from it, not from the caller's list.
     */
    private final List<CustomChannelBean> channelList = new ArrayList<>();
    private OnMenuItemClickListener<CustomChannelBean> onMenuItemClickListener;
    private OnItemClickListener<CustomChannelBean> onItemClickListener;

    /**
     * The old entries are always removed, and rows are redrawn even when a null list is given.
     */
    public void setData(List<CustomChannelBean> channels) {
        channelList.clear();
        if (channels != null) {
            channelList.addAll(channels);
        }
        notifyDataSetChanged();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener<CustomChannelBean> onItemClickListener) {
        this.onMenuItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<CustomChannelBean> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one holder type serves all positions.
        return 0;
    }

    @Override
    public int getItemCount() {
        return channelList == null ? 0 : channelList.size();
    }

    /**
     * position indexes the same list the rows show; values outside 0..getItemCount()-1 throw
     * IndexOutOfBoundsException.
     */
    public CustomChannelBean getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_cardview_tv_channel_edit, parent, false);
        return new Holder(inflate);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        CustomChannelBean channel = channelList.get(position);
        holder.tvName.setText(channel.getChannel_name());
        // The number goes through String.valueOf because TextView.setText(int) would take an int
        // as a string resource id.
        holder.tvNumber.setText(String.valueOf(channel.getChannel_number()));
    }

    public final class Holder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvNumber;

        public Holder(final View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int position = getAdapterPosition();
                    if (onMenuItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        final CustomChannelBean channel = channelList.get(position);
                        PopupMenu popupMenu = new PopupMenu(v.getContext(), itemView);
                        popupMenu.inflate(R.menu.hh_menu_ir_channel);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The channel and position are read at the long press, because the
                                // menu item can be chosen later.
                                onMenuItemClickListener.onMenuItemClick(item, channel, position);
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                    // Returning true consumes the long press even when no menu was shown, so the
                    // row's click listener does not also fire for it.
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps when no listener is set, and taps on a row whose adapter position
                    // is NO_POSITION, such as one being removed.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(channelList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
