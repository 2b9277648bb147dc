/*
 * Backs a RecyclerView of scene cards, each showing a scene name, an icon chosen from a fixed set
 * of icon keys, an edit button and execution feedback. onBindViewHolder resets and rebinds every
 * card from the scene list and from the first entry of the execution-info list, so execution
 * feedback appears only on the matching card. Card taps go from SceneViewHolder to
 * MyItemOnClickListener with the card's position, while edit taps go to OnEditListener with the
 * bound scene. The item listener is captured when a holder is created, so setItemOnClickListener
 * must be called before cards are first laid out.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.agilelink.fragments.uibeans.SceneExceInfo;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import com.sunvalley.sunhome.R;

import java.util.List;

public class HHSceneListAdapter extends
		RecyclerView.Adapter<HHSceneListAdapter.SceneViewHolder> {

	private static final String LOG_TAG = "DeviceListAdapter";
	private MyItemOnClickListener mMyItemOnClickListener;
	private OnEditListener onEditListener;
	/**
	 * Decides whether each card shows its edit icon; it is read only while binding.
	 */
	private boolean isEditMode = false;

	List<DeviceScene> _sceneList;
	/**
	 * Execution-status entries; only the first is consulted, and the list must be non-null because
	 * binding calls size() on it.
	 */
	private List<SceneExceInfo> mExceDeviceList;
	/**
	 * Half-second alpha fades created once and shared by all cards; the show fade plays when an
	 * entry with status 1 is bound.
	 */
	private Animation mShowAction = null;
	private Animation mHiddenAction = null;

	public HHSceneListAdapter(List<DeviceScene> sceneList,
			List<SceneExceInfo> mExceDeviceList) {
		this.mExceDeviceList = mExceDeviceList;
		_sceneList = sceneList;
		// 显示图标的动画
		mShowAction = new AlphaAnimation(0.0f, 1.0f);
		mShowAction.setDuration(500);
		// 隐藏图标的动画
		mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
		mHiddenAction.setDuration(500);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty rather than failing.
		if (_sceneList == null)
			return 0;
		return _sceneList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// An empty list reports view type -1; otherwise the default type 0 is used, and
		// onCreateViewHolder inflates the same card layout for any type.
		if (_sceneList.size() <= 0) {
			return -1;
		}
		return super.getItemViewType(position);
	}

	@Override
	public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View view = null;
		view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.hh_cardview_scene, parent, false);
		SceneViewHolder vh = new SceneViewHolder(view, mMyItemOnClickListener);
		return vh;
	}

	@Override
	public void onBindViewHolder(SceneViewHolder holder, final int position) {
		// - get data from your itemsList at this position
		// - replace the contents of the view with that itemsList
		final DeviceScene deviceScene = _sceneList.get(position);
		holder.item_sence_nametv.setText(deviceScene.getSceneName());
		holder.item_sence_editiv.setImageResource(R.drawable.hh_sceneedit);
		// Keys "scene1" to "scene15" map to the matching numbered drawable; an empty key or any
		// other value falls back to hh_scene_d, e.g. "scene16" shows the default.
		if (deviceScene.getSceneIcon().equals("")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_scene_d);
		} else if (deviceScene.getSceneIcon().equals("scene1")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence1);
		} else if (deviceScene.getSceneIcon().equals("scene2")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence2);
		} else if (deviceScene.getSceneIcon().equals("scene3")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence3);
		} else if (deviceScene.getSceneIcon().equals("scene4")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence4);
		} else if (deviceScene.getSceneIcon().equals("scene5")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence5);
		} else if (deviceScene.getSceneIcon().equals("scene6")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence6);
		} else if (deviceScene.getSceneIcon().equals("scene7")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence7);
		} else if (deviceScene.getSceneIcon().equals("scene8")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence8);
		} else if (deviceScene.getSceneIcon().equals("scene9")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence9);
		} else if (deviceScene.getSceneIcon().equals("scene10")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence10);
		} else if (deviceScene.getSceneIcon().equals("scene11")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence11);
		} else if (deviceScene.getSceneIcon().equals("scene12")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence12);
		} else if (deviceScene.getSceneIcon().equals("scene13")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence13);
		} else if (deviceScene.getSceneIcon().equals("scene14")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence14);
		} else if (deviceScene.getSceneIcon().equals("scene15")) {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_sence15);
		} else {
			holder.item_sence_showiv.setImageResource(R.drawable.hh_scene_d);
		}

		// INVISIBLE rather than GONE keeps the edit icon's space, so the card layout does not
		// shift when edit mode changes.
		if (isEditMode) {
			holder.item_sence_editiv.setVisibility(android.view.View.VISIBLE);
		} else {
			holder.item_sence_editiv.setVisibility(android.view.View.INVISIBLE);
		}
		// Both indicators are cleared first because holders are recycled; without this, a spinner
		// or done icon from another scene would stay on this card.
		holder.item_sence_turnpb.setVisibility(View.GONE);
		holder.item_sence_exceinfoiv.setVisibility(View.GONE);
		if (mExceDeviceList.size() > 0) {
			// The tint is applied whenever any execution entry exists, even one for another scene.
			holder.item_sence_exceinfoiv.setColorFilter(holder.imageColor,
					PorterDuff.Mode.SRC_ATOP);
			// Only the head entry is compared with this card's scene ID; status 0 shows the
			// spinner, 2 hides it, 1 hides it and fades the done icon in, and any other status
			// leaves both hidden.
			SceneExceInfo sceneExceInfo = mExceDeviceList.get(0);
			if (sceneExceInfo.getmSModuleID().equals(deviceScene.getSceneID())) {
				if (sceneExceInfo.getmExceStatus() == 0) {
					Log.v("ScenesFragment", "SEXCEING");
					holder.item_sence_turnpb.setVisibility(View.VISIBLE);
				} else if (sceneExceInfo.getmExceStatus() == 2) {
					Log.v("ScenesFragment", "SEXCEFAILED");
					holder.item_sence_turnpb.setVisibility(View.GONE);
				} else if (sceneExceInfo.getmExceStatus() == 1) {
					Log.v("ScenesFragment", "SEXCESUCESS");
					holder.item_sence_turnpb.setVisibility(View.GONE);
					holder.item_sence_exceinfoiv.startAnimation(mShowAction);
					holder.item_sence_exceinfoiv.setVisibility(View.VISIBLE);
				}
			}
		}

		// Rebound each time so a recycled card reports the scene now at this position;
		// onEditListener must already be set.
		holder.item_sence_editiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditListener.onItemClick(deviceScene);
			}
		});
	}

	public void setItemOnClickListener(MyItemOnClickListener lister) {
		this.mMyItemOnClickListener = lister;
	}

	public void setOnEditListener(OnEditListener onListener) {
		this.onEditListener = onListener;
	}

	/**
	 * Only stores the flag; cards change when they are next bound, so the caller must refresh the
	 * adapter afterwards.
	 */
	public void setEditMode(boolean isEdit) {
		this.isEditMode = isEdit;
	}

	/**
	 * Caches one card's views and forwards taps on the whole card.
	 */
	public class SceneViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private final static String LOG_TAG = "SceneViewHolder";

		public RelativeLayout item_sence_rl;
		public ImageView item_sence_editiv;
		public ImageView item_sence_showiv;
		public TextView item_sence_nametv;
		public ImageView item_sence_exceinfoiv;
		public ProgressBar item_sence_turnpb;
		private MyItemOnClickListener mListener;
		/**
		 * Theme primary colour resolved from the card's context in the constructor, used to tint
		 * the execution icon.
		 */
		public int imageColor;

		public SceneViewHolder(View v, MyItemOnClickListener listener) {
			super(v);
			// color for the images in this view
			imageColor = ContextCompat.getColor(v.getContext(),
					R.color.app_theme_primary);
			item_sence_rl = (RelativeLayout) v
					.findViewById(R.id.item_sence_rl);
			item_sence_editiv = (ImageView) v
					.findViewById(R.id.item_sence_editiv);
			item_sence_showiv = (ImageView) v
					.findViewById(R.id.item_sence_showiv);
			item_sence_exceinfoiv = (ImageView) v
					.findViewById(R.id.item_sence_exceinfoiv);
			item_sence_turnpb = (ProgressBar) v
					.findViewById(R.id.item_sence_turnpb);
			item_sence_nametv = (TextView) v
					.findViewById(R.id.item_sence_nametv);
			// The spinner starts hidden until a bind shows it.
			item_sence_turnpb.setVisibility(View.GONE);
			mListener = listener;
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Taps are dropped when no listener was set at creation; getPosition supplies the
			// card's current position in the list.
			if (mListener != null) {
				mListener.onItemOnClick(v, getPosition());
			}
		}
	}

	public interface MyItemOnClickListener {
		public void onItemOnClick(View v, int Position);
	}

	public interface OnEditListener {
		public void onItemClick(DeviceScene deviceScene); // 声明执行的接口
	}

}
