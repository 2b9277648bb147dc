/*
 * Shows the set-top box models of one brand and sends the user to one of two matching flows. The
 * arguments carry the gateway DSN, a serialized StbList and the brand. onCreate reads them back,
 * and initView gives the model list to a vertical RecyclerView adapter. Tapping a model collects
 * the rids of its remotes and pushes the one-key match guide. The "no match" button asks for
 * confirmation and then pushes the study guide with the same brand.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.IrController.adapters.HHIrStbListAdapter;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.StbList;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class HHIptvListFragment extends HHIrDeviceDetailFragment implements View.OnClickListener {

    /**
     * newInstance writes the list under this key and onCreate reads it back.
     */
    protected static final String ARG_STB_LIST = "arg_stb_list";

    /**
     * StbList and Brand are stored as Serializable, so they are restored as copies of the objects
     * passed in.
     */
    public static HHIptvListFragment newInstance(ViewModel viewModel, StbList modelList, BrandList.Brand brand) {
        HHIptvListFragment f = new HHIptvListFragment();

        Bundle args = new Bundle();
        args.putString("DeviceDSN", viewModel.getDevice().getDsn());
        args.putSerializable(ARG_STB_LIST, modelList);
        args.putSerializable("arg_ir_brand", brand);
        f.setArguments(args);

        return f;
    }

    protected HHIrStbListAdapter _adapter;
    protected LinearLayoutManager _layoutManager;
    protected RecyclerView _recyclerView;

    private StbList stbList;
    private BrandList.Brand brand;
    private View mView;
    private View btnNoMatchBrand;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read back with the same keys newInstance used; without arguments they
        // stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            stbList = (StbList) bundle.getSerializable(ARG_STB_LIST);
            brand = (BrandList.Brand) bundle.getSerializable("arg_ir_brand");
        }
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hh_fragment_match_iptv_list, container, false);
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        btnNoMatchBrand = view.findViewById(R.id.btn_no_match_brand);
        btnNoMatchBrand.setOnClickListener(this);
        _recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        _recyclerView.setLayoutManager(_layoutManager);
        // Fixed size lets the RecyclerView skip relayout when the item contents change, because
        // the list's own bounds do not depend on them.
        _recyclerView.setHasFixedSize(true);

        _adapter = new HHIrStbListAdapter();
        _adapter.setOnItemClickListener(new OnItemClickListener<StbList.Stb>() {
            @Override
            public void onItemClick(StbList.Stb stb, int position) {
                // The rid of each remote of the tapped model is kept in order. For example,
                // remotes with rids 5 and 9 give rids [5, 9], and that list goes to the guide.
                RemoteList remoteList = new RemoteList();
                List<Integer> rids = new ArrayList<>();
                for (StbList.Remote remote : stb.remotes) {
                    rids.add(remote.rid);
                }
                remoteList.rids = rids;

                // The brand read in onCreate goes along so the guide knows which brand was picked.
                // The argument 1 is also passed to the study guide below.
                Fragment fragment = HHMatchOneKeyGuideFragment.newInstance(_deviceModel, 1, brand, remoteList);
                HHMainActivity.getInstance().pushFragment(fragment);
            }
        });

        _recyclerView.setAdapter(_adapter);

        _adapter.setSpList(stbList.stbList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no_match_brand:
                // The dialog explains that the device will be saved without IR data. Only OK moves
                // on; Cancel just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.icon_sunhome)
                        .setTitle(R.string.ir_TEXT_tip)
                        .setMessage(R.string.ir_TEXT_tip_save_device_with_out_ir_data)
                        .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Fragment fragment = HHMatchStudyGuideFragment.newInstance(_deviceModel, 1, brand);
                                HHMainActivity.getInstance().pushFragment(fragment);
                            }
                        })
                        .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on each resume, because pushed fragments replace it.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.ir_TEXT_select_brand);
    }
}
