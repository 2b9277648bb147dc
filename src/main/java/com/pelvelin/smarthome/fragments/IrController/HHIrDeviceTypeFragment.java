/*
 * Shows a grid of the IR appliance types that can be added to a device and routes a tap to the
 * first setup screen for that type. The list is built in code in a fixed order: TV, air
 * conditioner, light, optional set-top box, fan. The set-top box is offered only when the device
 * language is Chinese. A set-top box tap opens area selection. The other four types open the brand
 * list with no country, so the brand list falls back to the locale for its country code.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.IrController.adapters.HHIrDeviceTypeAdapter;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HHIrDeviceTypeFragment extends HHIrDeviceDetailFragment
{
	public static final String LOG_TAG = "HHSDTFragment";
	protected HHIrDeviceTypeAdapter _adapter;
	protected RecyclerView _recyclerView;
	protected RecyclerView.LayoutManager _layoutManager;
	private View mView;

	/**
	 * Only the DSN travels in the arguments; the base class resolves the view model from it in
	 * onCreate.
	 */
	public static HHIrDeviceTypeFragment newInstance(final ViewModel deviceModel) {
		final HHIrDeviceTypeFragment f = new HHIrDeviceTypeFragment();

		// Set up the devices view model with the arguments passed in
		final Bundle b = new Bundle();
		b.putString(ARG_DEVICE_DSN, deviceModel.getDevice().getDsn());

		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.hh_fragment_add_ir_device, container, false);

		initView(mView);

		return mView;
	}

	private void initView(View view) {
		_recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		// The column count comes from a resource, so it can differ per screen configuration. The
		// lookup gives each cell one span, so with 3 columns, four types fill one row of three and
		// a second row of one.
		int spanCount = getResources().getInteger(R.integer.grid_width);
		GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		_layoutManager = manager;

		_recyclerView.setLayoutManager(_layoutManager);
		_recyclerView.setHasFixedSize(true);

		// Create the adapter
		List<HHIrDeviceTypeAdapter.IrDeviceTypeBean> types = new ArrayList<>();

		// TV
		HHIrDeviceTypeAdapter.IrDeviceTypeBean bean = new HHIrDeviceTypeAdapter.IrDeviceTypeBean(2);
		bean.setImageRes(R.mipmap.ic_tv);
		types.add(bean);

		// AC
		bean = new HHIrDeviceTypeAdapter.IrDeviceTypeBean(5);
		bean.setImageRes(R.mipmap.ic_ac);
		types.add(bean);

        // Light
        bean = new HHIrDeviceTypeAdapter.IrDeviceTypeBean(10);
        bean.setImageRes(R.mipmap.ic_light);
        types.add(bean);

		// STB, only offered for Chinese
		String countryLanguage = Locale.getDefault().getLanguage().toLowerCase();
		// The language decides this, not the region: for zh the grid holds five types, otherwise
		// four.
		if("zh".equals(countryLanguage)){
			bean = new HHIrDeviceTypeAdapter.IrDeviceTypeBean(1);
			bean.setImageRes(R.mipmap.ic_stb);
			types.add(bean);
		}

		// Fan
		bean = new HHIrDeviceTypeAdapter.IrDeviceTypeBean(8);
		bean.setImageRes(R.mipmap.ic_fan);
		types.add(bean);


		_adapter = new HHIrDeviceTypeAdapter(types);
		_adapter.setOnItemClickListener(new OnItemClickListener<HHIrDeviceTypeAdapter.IrDeviceTypeBean>() {
			@Override
			public void onItemClick(HHIrDeviceTypeAdapter.IrDeviceTypeBean item, int position) {
				Fragment fragment;
				switch (item.getType()){
					// Only the set-top box goes through area selection, passing its type code 1
					// and no preset area.
					case 1:
						//1、region select fragment, only STB needs area selection
						fragment = HHAreaFragment.newInstance(_deviceModel, 1, null);
						HHMainActivity.getInstance().pushFragment(fragment);
						break;


					// Air conditioner and the group below reach the same brand list call with a
					// null country.
					case 5:
						//1、brandListFragment not contained area
						fragment = HHIrBrandListFragment.newInstance(_deviceModel, item.getType(),null);
						HHMainActivity.getInstance().pushFragment(fragment);
						break;

					case 2:
					case 10:
				case 8:
						//1、brandListFragment
						fragment = HHIrBrandListFragment.newInstance(_deviceModel, item.getType(),null);
						HHMainActivity.getInstance().pushFragment(fragment);
						break;

				}
			}
		});
		_recyclerView.setAdapter(_adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set the action bar title
		updateActionBarInfo(HHMainActivity.getInstance(), R.string.CND_text_selectDeviceType);
	}
}
