/*
 * ListView adapter for a list of languages. Each LanguageBean holds a display name, a language
 * code and a selected flag, and provides "ja" and "en" as code constants. getView reuses recycled
 * rows through a tag-held ViewHolder and writes only the language name into each row.
 */
package com.pelvelin.smarthome.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sunvalley.sunhome.R;

import java.io.Serializable;
import java.util.List;

public class HHLanguageAdapter extends BaseAdapter {
    private List<LanguageBean> mLanguageList;
    private final LayoutInflater mInflater;
    /**
     * The list must not be null, because getCount calls size() on it directly.
     */
    public HHLanguageAdapter(Context context,
                           List<LanguageBean> languageList){
        mLanguageList = languageList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The selected flag and the code live on the bean for callers to use. getView reads only the
     * name.
     */
    public static  class LanguageBean implements Serializable {
        private String mLName;
        private String mLCode;
        private boolean isSelected;

        public final static String LANGUAGE_JA = "ja";
        public final static String LANGUAGE_EN = "en";

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getmLName() {
            return mLName;
        }

        public void setmLName(String mLName) {
            this.mLName = mLName;
        }

        public String getmLCode() {
            return mLCode;
        }

        public void setmLCode(String mLCode) {
            this.mLCode = mLCode;
        }
    }
    @Override
    public int getCount() {
        return mLanguageList.size();
    }

    @Override
    public LanguageBean getItem(int position) {
        return mLanguageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so row IDs cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is recycled. Its views are looked up once and
        // cached in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hh_item_language, null);
            holder.il_iv = (ImageView) convertView.findViewById(R.id.il_iv);
            holder.il_tv = (TextView)convertView.findViewById(R.id.il_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LanguageBean sceneimageadd = mLanguageList.get(position);
        holder.il_tv.setText(sceneimageadd.getmLName());
        return convertView;
    }

    class ViewHolder {
        ImageView il_iv;
        TextView il_tv;
    }
}
