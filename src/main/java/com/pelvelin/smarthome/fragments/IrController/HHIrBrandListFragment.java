/*
 * Shows the brands for one IR device type and lets the user pick one, then fetches that brand's
 * remote ids and moves on to the matching guide screen. newInstance packs the device DSN, the type
 * and an optional country into the arguments. onCreate reads the type and country back, and
 * initView builds the list, search box and side index and starts the brand request. The country
 * code comes from the passed country or, when none was passed, from the device language. Search
 * text, side-bar touches and the section decoration all go through the adapter, so they stay in
 * step with what the list shows.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.IrController.adapters.HHIrBrandListAdapter;
import com.pelvelin.smarthome.fragments.IrController.ui.SectionDecoration;
import com.pelvelin.smarthome.fragments.IrController.ui.SideBar;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.CountryList;
import com.kookong.app.data.RemoteList;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HHIrBrandListFragment extends HHIrDeviceDetailFragment implements View.OnClickListener, SearchView.OnQueryTextListener{

    /**
     * Bundle key for the optional country. It is absent when newInstance gets null, and
     * getSerializable in onCreate then yields null.
     */
    protected static final String ARG_IR_COUNTRY = "arg_ir_country";

    protected HHIrBrandListAdapter _adapter;
    protected LinearLayoutManager _layoutManager;
    protected RecyclerView _recyclerView;

    private int deviceType;
    private CountryList.Country country;
    private final List<BrandList.Brand> brands = new ArrayList<>();
    private SearchView searchView;
    private View mView;
    private SideBar sideBar;
    private TextView tvIndex;
    private View btnNoMatchBrand;

    /**
     * Only the DSN goes into the arguments, not the model itself; the base class onCreate looks
     * the model up again from that DSN.
     */
    public static HHIrBrandListFragment newInstance(final ViewModel deviceModel,
                                                                  final int deviceType, CountryList.Country country){
        final HHIrBrandListFragment f = new HHIrBrandListFragment();

        final Bundle b = new Bundle();
        b.putString(ARG_DEVICE_DSN, deviceModel.getDevice().getDsn());
        b.putInt(ARG_IR_TYPE, deviceType);
        if(country != null){
            b.putSerializable(ARG_IR_COUNTRY, country);
        }

        f.setArguments(b);
        return f;
    }

    /**
     * Prefers the given country's code. Otherwise it maps the lower-cased default locale language:
     * "zh" gives "CN", "ja" gives "JP", and any other language, for example "fr", gives "US".
     */
    private String getCountryCode(CountryList.Country country){
        if(country != null){
            return country.countryCode;
        } else {
            String countryCode = "";
            String countryLanguage = Locale.getDefault().getLanguage().toLowerCase();
            if("zh".equals(countryLanguage)) countryCode = "CN";
            else if("ja".equals(countryLanguage)) countryCode = "JP";
            else countryCode = "US";
            return countryCode;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle b = getArguments();
        if(b != null){
            deviceType = b.getInt(ARG_IR_TYPE);
            // Null when no country was passed; getCountryCode then falls back to the locale.
            country = (CountryList.Country) b.getSerializable(ARG_IR_COUNTRY);
        }
        setHasOptionsMenu(false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mView = inflater.inflate(com.sunvalley.sunhome.R.layout.hh_fragment_match_brands, container, false);

        initView(mView);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // searchView is set in initView, which runs from onCreateView, so it is non-null here once
        // a view was created.
        searchView.clearFocus();
    }

    private void initView(View view) {

        btnNoMatchBrand = view.findViewById(R.id.btn_no_match_brand);
        btnNoMatchBrand.setOnClickListener(this);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        _recyclerView = (RecyclerView)view.findViewById(com.sunvalley.sunhome.R.id.recycler_view);

        _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setHasFixedSize(true);

        // The decoration asks for a section title per adapter position, so the key list holds one
        // entry per row. The callback reads _adapter only at draw time, which is why it can be
        // created before the adapter below.
        _recyclerView.addItemDecoration(new SectionDecoration(getContext(), new SectionDecoration.DecorationCallback() {
            @Override
            public String getTitle(int position) {
                return _adapter.getKeyList().get(position);
            }
        }));

        _adapter = new HHIrBrandListAdapter();
        _recyclerView.setAdapter(_adapter);
        _adapter.setOnItemClickListener(new OnItemClickListener<BrandList.Brand>() {
            @Override
            public void onItemClick(BrandList.Brand item, int position) {
                // The wait dialog is dismissed in both the success and the fail callback, so every
                // outcome of the request closes it.
                HHMainActivity.getInstance().showWaitDialog(null,null);
                KookongSDK.getAllRemoteIds(deviceType, item.brandId, getCountryCode(country), new IRequestResult<RemoteList>() {
                    @Override
                    public void onSuccess(String btnId, RemoteList result) {
                        dismissWaitDialog();

                        // Type 5 (air conditioner) goes to the AC guide, and 2, 8 and 10 (TV, fan,
                        // light) go to the one-key guide. Any other type closes the dialog without
                        // pushing a screen.
                        switch (deviceType) {
                            case 5:
                                //step 2 ac
                                Fragment fragment = HHMatchAcGuideFragment.newInstance(_deviceModel, deviceType, item, result);
                                HHMainActivity.getInstance().pushFragment(fragment);
                                break;
                            case 2:
                            case 8:
                            case 10:
                                //step 2 tv fan light
                                Fragment fragment2 = HHMatchOneKeyGuideFragment.newInstance(_deviceModel, deviceType, item, result);
                                HHMainActivity.getInstance().pushFragment(fragment2);
                                break;
                        }
                    }

                    @Override
                    public void onFail(Integer errorCode, String msg) {
                        KookongErrorHandler.onError(errorCode, msg);
                        dismissWaitDialog();
                    }
                });

            }

        });


        sideBar = (SideBar) view.findViewById(R.id.side_bar);
        sideBar.setOnTouchAssortListener(new SideBar.OnTouchAssortListener() {

            @Override
            public void onTouchAssortListener(String str) {
                if (tvIndex.getVisibility() != View.VISIBLE)
                    tvIndex.setVisibility(View.VISIBLE);

                // Scans the rows for the first one whose key equals the touched letter and scrolls
                // it to the top. With keys [A, A, B], a touch on B lands on row 2. A letter with
                // no row leaves the list where it is.
                List<String> keyList = _adapter.getKeyList();
                for (int i = 0; i < keyList.size(); i++) {
                    if (keyList.get(i).equals(str)) {

                        _layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }

                // The arrow entry is handled on its own and always jumps to the very first row.
                if ("↑".equals(str)) {
                    _layoutManager.scrollToPositionWithOffset(0, 0);
                }
                tvIndex.setText(str);
            }

            @Override
            public void onTouchAssortUP() {
                tvIndex.setVisibility(View.GONE);
            }
        });
        // tvIndex is assigned after the side bar listener is set. This works because the listener
        // reads it only on a touch, after initView has returned.
        tvIndex = (TextView) view.findViewById(R.id.index_text);


        HHMainActivity.getInstance().showWaitDialog(null,null);
        // The brand list is loaded once per view creation, with the same country fallback as the
        // remote-id request.
        KookongSDK.getBrandListFromNet(deviceType, getCountryCode(country), new IRequestResult<BrandList>() {
            @Override
            public void onSuccess(String btnId, BrandList result) {
                brands.clear();
                brands.addAll(result.brandList);

                // The adapter receives the whole result and does its own filtering when the search
                // text changes.
                _adapter.setBrands(result);

                dismissWaitDialog();

                // AC devices have no "no matching brand" option
                if(deviceType == 5){
                    btnNoMatchBrand.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                KookongErrorHandler.onError(errorCode, msg);
                dismissWaitDialog();
            }
        });





    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The no-match button is the only view wired to this listener here.
        if(id == R.id.btn_no_match_brand){
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.icon_sunhome)
                    .setTitle(R.string.ir_TEXT_tip)
                    .setMessage(R.string.ir_TEXT_tip_save_device_with_out_ir_data)
                    .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转到学习引导
                            Fragment learnGuildFragment = HHMatchStudyGuideFragment.newInstance(_deviceModel, deviceType, null);
                            HHMainActivity.getInstance().pushFragment(learnGuildFragment);
                        }
                    })
                    .setNegativeButton(R.string.App_BTN_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the action bar title
        updateActionBarInfo(HHMainActivity.getInstance(),R.string.ir_TEXT_select_brand);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit handling; filtering already
        // happened as the text changed.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke; returning true marks the change as handled.
        _adapter.filterBrands(newText);
        return true;
    }
}
