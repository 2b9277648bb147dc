/*
 * Feeds a list view with Wi-Fi network rows built from WiFiInfoBean entries, reusing inflated rows
 * through a ViewHolder kept as the view tag. The backing list lives in a static field, so each new
 * adapter replaces the list that every instance reads. Each row shows the entry's display name.
 * Entries flagged as manually added get their own icon, while scanned entries whose security is
 * WEP are dimmed and marked with a warning icon.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.aylasdk.setup.AylaWifiScanResults;
import com.pelvelin.smarthome.scenessdk.DeviceSceneAppliances;
import com.sunvalley.sunhome.R;

import java.io.Serializable;
import java.util.List;

public class HHWiFiInfoAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private Context context;
    /**
     * Shared by every instance and set by each constructor call. getCount and getView read it on
     * each call, so replacing it changes what any attached list shows.
     */
    public static volatile List<WiFiInfoBean> mWifiList;


    public HHWiFiInfoAdapter(Context context,
                             List<WiFiInfoBean> mWifiList) {
        this.context = context;
        HHWiFiInfoAdapter.mWifiList = mWifiList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return mWifiList.size();
    }

    @Override
    public WiFiInfoBean getItem(int position) {
        return mWifiList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its three
        // views are looked up once and kept in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hh_item_wifiinfo, null);
            viewHolder.wf_iconIv = (ImageView) convertView.findViewById(R.id.wf_iconIv);
            viewHolder.wf_nameTv = (TextView) convertView.findViewById(R.id.wf_nameTv);
            viewHolder.wf_warnIv = (ImageView) convertView.findViewById(R.id.wf_warnIv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final WiFiInfoBean wifiInfo = mWifiList.get(position);
        viewHolder.wf_nameTv.setText(wifiInfo.getmWIName());
        // Hidden first because a recycled row may still show the warning from an earlier WEP
        // entry; only the WEP branch turns it back on.
        viewHolder.wf_warnIv.setVisibility(View.GONE);

        if(wifiInfo.ismWIAddWifi())
        {
            viewHolder.wf_iconIv.setImageResource(R.drawable.hh_wifi_manually);
            viewHolder.wf_nameTv.setTextColor(convertView.getResources()
                    .getColor(R.color.grey_black_1000));
        }
        else
        {

            viewHolder.wf_iconIv.setImageResource(R.drawable.hh_wifi01);
            // Starts from the normal colour so that a recycled row dimmed for WEP is reset. The
            // check upper-cases security, so "wep" matches too.
            int conColor = convertView.getResources()
                    .getColor(R.color.grey_black_1000);
            // WEP networks are greyed out and flagged with a warning icon
            if (wifiInfo.security.toUpperCase().equals("WEP")) {
                conColor = convertView.getResources()
                        .getColor(R.color.disabled_text);
                viewHolder.wf_warnIv.setVisibility(View.VISIBLE);
            }
            viewHolder.wf_nameTv.setTextColor(conColor);
        }

        return convertView;
    }

    class ViewHolder {
        TextView wf_nameTv;
        ImageView wf_iconIv,wf_warnIv;
    }


    /**
     * A scan result that also carries the name shown in the row (empty by default) and a flag that
     * marks the manual-add entry rather than a scanned network.
     */
    public static class WiFiInfoBean extends AylaWifiScanResults.Result  implements
            Serializable {
        public static final String SECURITY_WEP = "WEP";
        private String mWIName = "";
        private boolean mWIAddWifi = false;

        public String getmWIName() {
            return mWIName;
        }

        public void setmWIName(final String pmWIName) {
            mWIName = pmWIName;
        }

        public boolean ismWIAddWifi() {
            return mWIAddWifi;
        }

        public void setmWIAddWifi(final boolean pmWIAddWifi) {
            mWIAddWifi = pmWIAddWifi;
        }
    }

    public interface OnDeleteListener {
        public void onItemClick(DeviceSceneAppliances bean);
    }

    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

}
