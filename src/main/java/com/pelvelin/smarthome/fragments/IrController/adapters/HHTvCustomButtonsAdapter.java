/*
 * Shows custom IR buttons as a list of buttons labelled with their names, keeping only entries
 * whose fid is 0. Taps on the row go to the item listener, and long presses on the inner button go
 * to the long-click listener. Each gets the entry and its position in the filtered list. The two
 * listener interfaces are declared at the end.
 */
package com.pelvelin.smarthome.fragments.IrController.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvelin.http.bean.CustomButtonBean;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHTvCustomButtonsAdapter extends RecyclerView.Adapter<HHTvCustomButtonsAdapter.Holder> {

    /**
     * Holds only the fid-0 buttons, so positions here differ from those in the list given to
     * setButtonList.
     */
    private final List<CustomButtonBean> buttonList = new ArrayList<>();
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Only buttons with fid 0 are listed; buttons with any other fid are left out. Old entries are
     * always cleared, and rows are always redrawn.
     */
    public void setButtonList(List<CustomButtonBean> buttons) {
        buttonList.clear();
        if (buttons != null) {
            for (CustomButtonBean button : buttons) {
                // Example: buttons with fids 0, 5, 0 give two rows, and the second fid-0 button
                // sits at position 1.
                if (button.getFid() == 0) {
                    buttonList.add(button);
                }
            }
        }
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return buttonList.size();
    }

    public CustomButtonBean getItem(int position) {
        // position is an index in the filtered list, matching the positions passed to both
        // listeners.
        return buttonList.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_item_ir_button, parent, false);
        return new Holder(inflate);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final CustomButtonBean customButtonBean = buttonList.get(position);
        holder.button.setText(customButtonBean.getButton_name());
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    public final class Holder extends RecyclerView.ViewHolder {

        private Button button;

        public Holder(View itemView) {
            super(itemView);
            // This listener is on the row view, while the long-press listener below is on the
            // inner button.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(buttonList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            button = (Button) itemView.findViewById(R.id.btn);

            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true only when the listener was called, so the long press counts as
                    // consumed; with no listener or a stale position it returns false and leaves
                    // the event unconsumed.
                    if (onItemLongClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemLongClickListener.onItemLongClick(buttonList.get(getAdapterPosition()), getAdapterPosition());
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * pos is the adapter position in the fid-0 list, so it can be passed to getItem.
         */
        void onItemClick(CustomButtonBean button, int pos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CustomButtonBean button, int pos);
    }
}
