/*
 * Shows a dialog fragment listing two option cards, scenes with ID 0 and automations with ID 2, in
 * a one-column RecyclerView, and reports the tapped card's ID to a SelectHandlerListener.
 * onCreateView inflates the layout, and initView builds the bean list and attaches an adapter
 * wired to myItemOnClickListener. Each view holder forwards its clicks with its position, and
 * myItemOnClickListener maps that position back to a bean ID. The listener is called without a
 * null check, so setSelectHandlerListener must be called before the user can tap a card. The
 * adapter chooses each card's tip text and icon from the bean ID.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sunvalley.sunhome.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HHScenesSmartTipsDialog extends DialogFragment {
    public static final String ADD_POSITION = "ADD_POSITION";
    protected RecyclerView _recyclerView;
    protected HHSmartTypeAdapter _adapter;
    protected RecyclerView.LayoutManager _layoutManager;
    private List<HHSmartTypeAdapter.SmartTypeBean> mSDTBeans;
    private View mView;
    private SelectHandlerListener _selectHandlerListener;

    public SelectHandlerListener getSelectHandlerListener() {
        return _selectHandlerListener;
    }

    public void setSelectHandlerListener(SelectHandlerListener selectHandlerListener) {
        this._selectHandlerListener = selectHandlerListener;
    }

    /**
     * Attaches an empty arguments bundle; no values are passed in it.
     */
    public static HHScenesSmartTipsDialog newInstance() {
        HHScenesSmartTipsDialog  hhDeviceTypeDialog = new HHScenesSmartTipsDialog();
        Bundle args = new Bundle();
        hhDeviceTypeDialog.setArguments(args);
        return hhDeviceTypeDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must come before the window content is set, and onCreateView runs before
        // the fragment puts its view into the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mView = inflater.inflate(R.layout.hh_layout_addscenes_tips, container, false);
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        Button adt_cancelbtn = (Button) view.findViewById(R.id.adt_cancelbtn);
        adt_cancelbtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        }));
        //mRecyclerView
        _recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // One span, with every item taking one span, gives a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        _layoutManager = gridLayoutManager;
        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setHasFixedSize(true);
        // specify an adapter
        mSDTBeans = new ArrayList<>();
        // Only IDs 0 (scenes) and 2 (automations) are added; the list order becomes the click
        // positions, so position 1 maps to ID 2.
        HHSmartTypeAdapter.SmartTypeBean smartTypeBean1 = new HHSmartTypeAdapter.SmartTypeBean();
        smartTypeBean1.setmSmartID(0);
        smartTypeBean1.setmSmartName(getActivity().getString(R.string.menu_text_scenes));
        mSDTBeans.add(smartTypeBean1);
        HHSmartTypeAdapter.SmartTypeBean smartTypeBean3 = new HHSmartTypeAdapter.SmartTypeBean();
        smartTypeBean3.setmSmartID(2);
        smartTypeBean3.setmSmartName(getActivity().getString(R.string.smart_text_automations));
        mSDTBeans.add(smartTypeBean3);
        _adapter = new HHSmartTypeAdapter(mSDTBeans);
        // Set before setAdapter, because onCreateViewHolder copies the current listener into each
        // holder it creates.
        _adapter.setItemOnClickListener(myItemOnClickListener);
        _recyclerView.setAdapter(_adapter);
    }

    /**
     * Binds SmartTypeBean entries to cards, choosing each card's tip text and icon from its ID,
     * and passes a shared click listener to every holder it creates.
     */
    public static class HHSmartTypeAdapter extends RecyclerView.Adapter<HHSmartTypeAdapter.SmartTypeViewHolder> {
        private static final String LOG_TAG = "HHDeviceTypeAdapter";
        private View mView;
        private ItemOnClickListener mMyItemOnClickListener;
        List<SmartTypeBean> mSTbeans;

        public HHSmartTypeAdapter(List<SmartTypeBean> typeBeans) {
            this.mSTbeans = typeBeans;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            if (mSTbeans == null) return 0;
            return mSTbeans.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns -1 when the list is empty; otherwise the default view type applies.
            if (mSTbeans.size() <= 0) return -1;
            return super.getItemViewType(position);
        }

        @Override
        public SmartTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The last inflated item view is kept, and onBindViewHolder reads colors and strings
            // through its resources; a bind always follows at least one create, so it is set by
            // then.
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_cardview_selectsmarttype, parent, false);
            return new SmartTypeViewHolder(mView, mMyItemOnClickListener);
        }

        @Override
        public void onBindViewHolder(SmartTypeViewHolder holder, int position) {
            SmartTypeBean typeBean = mSTbeans.get(position);
            holder.item_SST_nametv.setText(typeBean.getmSmartName());
            // These defaults apply to IDs other than 0, 1 and 2: the scenes drawable and an empty
            // tip. For example, ID 2 selects yellow_50, the automations tip and the automation
            // drawable.
            int backgroundColor = mView.getResources().getColor(R.color.purple_50);
            String mDeviceTip = "";
            int drawableID = R.drawable.hh_scenes;
            if (typeBean.getmSmartID() == 0) {
                backgroundColor = mView.getResources().getColor(R.color.purple_50);
                mDeviceTip = mView.getResources().getString(R.string.smart_text_addTipsScene);
            } else if (typeBean.getmSmartID() == 1) {
                backgroundColor = mView.getResources().getColor(R.color.red_50);
                mDeviceTip = mView.getResources().getString(R.string.smart_text_addTipsAction);
                drawableID = R.drawable.hh_smart_add_action;
            } else if (typeBean.getmSmartID() == 2) {
                backgroundColor = mView.getResources().getColor(R.color.yellow_50);
                mDeviceTip = mView.getResources().getString(R.string.smart_text_addTipsAutomations);
                drawableID = R.drawable.hh_smart_add_automation;
            }
            int mFetColor = mView.getResources().getColor(R.color.grey_white_1000);
            int acrivatedColor = mView.getResources().getColor(R.color.app_theme_primary);
            holder.item_SST_typeTiptv.setText(mDeviceTip);
            holder.item_SST_showIv.setImageResource(drawableID);
            // Every icon is tinted with the theme primary color using SRC_ATOP, so the drawable
            // keeps its shape but takes that color.
            holder.item_SST_showIv.setColorFilter(acrivatedColor, PorterDuff.Mode.SRC_ATOP);
            // The card background is set to grey_white_1000 for every ID.
            holder.item_SST_rl.setBackgroundColor(mFetColor);
        }

        public void setItemOnClickListener(ItemOnClickListener listener) {
            // Must be called before holders are created, because each holder keeps the listener it
            // was given at construction.
            this.mMyItemOnClickListener = listener;
        }

        public interface ItemOnClickListener {
            void onItemOnClick(View view, int position);
        }

        /**
         * Pairs an option ID with its display name; it is Serializable so it can be stored in a
         * Bundle.
         */
        public static class SmartTypeBean implements Serializable {
            private int mSmartID;
            private String mSmartName;

            public SmartTypeBean() {
            }

            public int getmSmartID() {
                return mSmartID;
            }

            public void setmSmartID(int mSmartID) {
                this.mSmartID = mSmartID;
            }

            public String getmSmartName() {
                return mSmartName;
            }

            public void setmSmartName(String mSmartName) {
                this.mSmartName = mSmartName;
            }
        }

        public class SmartTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private static final String LOG_TAG = "SDTViewHolder";
            public ImageView item_SST_showIv;
            public TextView item_SST_nametv;
            public TextView item_SST_typeTiptv;
            public RelativeLayout item_SST_rl;
            private ItemOnClickListener mListener;

            public SmartTypeViewHolder(View itemView, ItemOnClickListener listener) {
                super(itemView);
                item_SST_rl = (RelativeLayout) itemView.findViewById(R.id.item_SST_rl);
                item_SST_showIv = (ImageView) itemView.findViewById(R.id.item_SST_showIv);
                item_SST_nametv = (TextView) itemView.findViewById(R.id.item_SST_nametv);
                item_SST_typeTiptv = (TextView) itemView.findViewById(R.id.item_SST_typeTiptv);
                this.mListener = listener;
                // Makes the whole card clickable, with clicks routed to this holder's onClick.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // No listener means the tap is ignored.
                if (mListener != null) {
                    // Reports the holder's position in the adapter, which matches the index in the
                    // bean list.
                    mListener.onItemOnClick(v, getPosition());
                }
            }
        }
    }


    /**
     * A field initializer, so this listener exists before initView passes it to the adapter.
     */
    HHSmartTypeAdapter.ItemOnClickListener myItemOnClickListener = new HHSmartTypeAdapter.ItemOnClickListener() {
        @Override
        public void onItemOnClick(View view, int position) {
            // The position indexes the same mSDTBeans list the adapter shows; position 0 gives ID
            // 0 and position 1 gives ID 2.
            HHSmartTypeAdapter.SmartTypeBean hhddst = mSDTBeans.get(position);
            // Called without a null check, so the listener must be set before the dialog is shown.
            _selectHandlerListener.select(hhddst.getmSmartID());

        }
    };

    /**
     * Receives the tapped option's ID, which is 0 or 2 in this dialog.
     */
    public interface SelectHandlerListener {
        void select(int type);
    }


}
