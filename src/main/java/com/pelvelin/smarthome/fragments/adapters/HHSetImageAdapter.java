/*
 * Shows a list of images, each with a name, drawn from SetImageBean entries. The adapter keeps the
 * caller's list as given and, in getView, reuses recycled rows through a tagged holder. For each
 * row it shows only the bean's name and its mImageSource drawable. SetImageBean is a serializable
 * holder whose other fields this adapter never reads.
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

public class HHSetImageAdapter extends BaseAdapter{
    private final LayoutInflater mInflater;
    /**
     * The caller's list, not a copy; changes to it show only after the adapter is notified.
     */
    private List<SetImageBean> imageList;

    public HHSetImageAdapter(Context context,List<SetImageBean> imageList) {
        this.imageList = imageList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public SetImageBean getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify items by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when none is recycled; otherwise its holder comes back from the
        // tag.
        if (convertView==null){
            holder =new ViewHolder();
            convertView = mInflater.inflate(R.layout.hh_item_setimage,null);
            holder.ivcw_iv = (ImageView) convertView.findViewById(R.id.ivcw_iv);
            holder.ivcw_tv = (TextView) convertView.findViewById(R.id.ivcw_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        SetImageBean setImageBean = imageList.get(position);
        holder.ivcw_tv.setText(setImageBean.getmImageName());
        // mImageSource must be a valid drawable resource id; its default of 0 does not name a real
        // resource.
        holder.ivcw_iv.setImageResource(setImageBean.getmImageSource());
        return convertView;
    }

    class ViewHolder{
        ImageView ivcw_iv;
        TextView ivcw_tv;
    }
    /**
     * Serializable, so it can be passed whole, for example in a Bundle. The constants run from 0
     * to 18, and 0 is marked as the select-image entry; this class never compares them with its
     * fields.
     */
    public static class SetImageBean implements Serializable{
        public static final int  SIB_SELECTIAMGE = 0;//选择图片
        public static final int  SIB_ONE = 1;//图1
        public static final int  SIB_TWO = 2;
        public static final int  SIB_THREE = 3;
        public static final int  SIB_FOUR = 4;
        public static final int  SIB_FIVE = 5;
        public static final int  SIB_SIX = 6;
        public static final int  SIB_SEVER = 7;
        public static final int  SIB_EIGHT = 8;
        public static final int  SIB_NINE = 9;
        public static final int  SIB_TEN = 10;
        public static final int  SIB_ELEVEN = 11;
        public static final int  SIB_TWELVE = 12;
        public static final int  SIB_THIRTEEN = 13;
        public static final int  SIB_FOURTEEN = 14;
        public static final int  SIB_FIFTEEN = 15;
        public static final int  SIB_SIXTEEN = 16;
        public static final int  SIB_SEVENTEEN = 17;
        public static final int  SIB_EIGHTEEN = 18;


        /**
         * All fields start at 0 or the empty string. Of these, getView reads only mImageName and
         * mImageSource, and the others are carried for callers.
         */
        private int mImageID = 0;
        private int mImageType = 0;
        private int mImageSource = 0;
        private String mImageName = "";
        private int mImageSource2 = 0;
        private String mImageSelectPath = "";

        public int getmImageID() {
            return mImageID;
        }

        public void setmImageID(int mImageID) {
            this.mImageID = mImageID;
        }

        public int getmImageSource2() {
            return mImageSource2;
        }

        public void setmImageSource2(int mImageSource2) {
            this.mImageSource2 = mImageSource2;
        }

        public int getmImageType() {
            return mImageType;
        }

        public void setmImageType(int mImageType) {
            this.mImageType = mImageType;
        }

        public String getmImageName() {
            return mImageName;
        }

        public void setmImageName(String mImageName) {
            this.mImageName = mImageName;
        }

        public int getmImageSource() {
            return mImageSource;
        }

        public void setmImageSource(int mImageSource) {
            this.mImageSource = mImageSource;
        }

        public String getmImageSelectPath() {
            return mImageSelectPath;
        }

        public void setmImageSelectPath(String mImageSelectPath) {
            this.mImageSelectPath = mImageSelectPath;
        }
    }
}
