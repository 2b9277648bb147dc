/*
 * ListView/GridView adapter that shows one image per SceneImageInfo, using the resource ID each
 * entry carries. The list is kept in a public static volatile field, so every instance and any
 * outside code see the same list. The newest constructor call replaces it for all adapters,
 * including ones already attached to a view.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitenia.agilelink.fragments.uibeans.SceneImageInfo;
import com.sunvalley.sunhome.R;

import java.util.List;

public class HHSceneAddImageAdapter extends BaseAdapter {
    private Context context;
    public static volatile List<SceneImageInfo> sceneAddInfos;
    private final LayoutInflater mInflater;
    public HHSceneAddImageAdapter(Context context,List<SceneImageInfo> sceneAddInfos){
        this.context = context;
        // This writes the shared static field, not a per-instance one, so older adapters start
        // reading this list as well.
        this.sceneAddInfos = sceneAddInfos;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must not be null when the adapter is asked for its count.
        return sceneAddInfos.size();
    }

    @Override
    public SceneImageInfo getItem(int position) {
        return sceneAddInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every image reports ID 0, so position is the only way to identify one.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in their tag. Only new rows inflate the layout
        // and look up the ImageView.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hh_item_sceneaddimage, null);
            holder.item_senceimageadd_iv = (ImageView) convertView.findViewById(R.id.item_senceimageadd_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SceneImageInfo sceneimageadd = sceneAddInfos.get(position);
        // getResourceID is used directly as a drawable resource ID for the image.
        holder.item_senceimageadd_iv.setImageResource(sceneimageadd.getResourceID());
        return convertView;
    }

    class ViewHolder {
        ImageView item_senceimageadd_iv;
    }
}
