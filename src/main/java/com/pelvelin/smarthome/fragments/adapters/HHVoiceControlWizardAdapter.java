/*
 * Shows voice-control wizard entries as rows with a name and an icon, from a list of
 * VoiceControlWizardBean held as given. getView reuses recycled rows through a tagged holder. It
 * sets the image only for the two wizard types defined as constants in the bean.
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

/**
 * 语音控制向导
 */

public class HHVoiceControlWizardAdapter extends BaseAdapter{
    private final LayoutInflater mInflater;
    /**
     * The caller's list, not a copy.
     */
    private List<VoiceControlWizardBean> wizarList;

    public HHVoiceControlWizardAdapter(Context context,List<VoiceControlWizardBean> wizarList) {
        this.wizarList = wizarList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return wizarList.size();
    }

    @Override
    public VoiceControlWizardBean getItem(int position) {
        return wizarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so items are told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView==null){
            holder =new ViewHolder();
            convertView = mInflater.inflate(R.layout.hh_item_voicecontrolwizard,null);
            holder.ivcw_iv = (ImageView) convertView.findViewById(R.id.ivcw_iv);
            holder.ivcw_tv = (TextView) convertView.findViewById(R.id.ivcw_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        VoiceControlWizardBean voiceControlWizardBean = wizarList.get(position);
        holder.ivcw_tv.setText(voiceControlWizardBean.getmVCWName());
        // Both types set the same resource. Any other type sets no image, so the row keeps the
        // layout default or a recycled row's image.
        if (voiceControlWizardBean.getmVCWType()==1)
            holder.ivcw_iv.setImageResource(voiceControlWizardBean.getmVCWResourceId());
        else if (voiceControlWizardBean.getmVCWType()==2)
            holder.ivcw_iv.setImageResource(voiceControlWizardBean.getmVCWResourceId());
        return convertView;
    }

    class ViewHolder{
        ImageView ivcw_iv;
        TextView ivcw_tv;
    }
    /**
     * Serializable entry; the type values WCWB_ALEXA (1) and WCWB_ASSISTANT (2) are the two that
     * getView checks.
     */
    public static class VoiceControlWizardBean implements Serializable{
        public static final int  WCWB_ALEXA = 1;//Alexa 类型
        public static final int  WCWB_ASSISTANT = 2;//Google Assistant 类型

        private int mVCWResourceId = 0;
        private int mVCWType = 0;
        /**
         * Null until set; the adapter passes it straight to setText, which shows null as empty
         * text. mVCWPackage is never read by this adapter.
         */
        private String mVCWName;
        private String mVCWPackage;

        public int getmVCWResourceId() {
            return mVCWResourceId;
        }

        public void setmVCWResourceId(int mVCWResourceId) {
            this.mVCWResourceId = mVCWResourceId;
        }

        public int getmVCWType() {
            return mVCWType;
        }

        public void setmVCWType(int mVCWType) {
            this.mVCWType = mVCWType;
        }

        public String getmVCWName() {
            return mVCWName;
        }

        public void setmVCWName(String mVCWName) {
            this.mVCWName = mVCWName;
        }

        public String getmVCWPackage() {
            return mVCWPackage;
        }

        public void setmVCWPackage(String mVCWPackage) {
            this.mVCWPackage = mVCWPackage;
        }
    }

}
