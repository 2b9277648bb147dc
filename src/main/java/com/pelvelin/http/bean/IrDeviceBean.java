/*
 * Describes one infrared subdevice attached to a gateway: its id, name, brand, IR data id, icon,
 * owning user and a type id. Identity for equals is the pair of the gateway's device_id and the
 * subdevice_id. clone gives a field-by-field copy, so changing the copy's fields leaves the
 * original unchanged.
 */
package com.pelvelin.http.bean;

public class IrDeviceBean implements Cloneable {
    private String subdevice_id;              //红外子设备ID
    private String subdevice_name;             //红外子设备名字
    private String band_name;                  //红外子设备品牌
    /**
     * Starts at 0 until an IR data set is assigned through setIrdata_id.
     */
    private int    irdata_id = 0;              //该款红外设备数据ID
    private String icon;                      // 设备类型图标
    private String device_id;                 // 网关Id
    private String userid;
    private int    subdevice_typeID;

    /**
     * Object.clone copies each field and shares the String references. Because the class
     * implements Cloneable, the catch is not reached; if it were, null would be returned.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();//Object 中的clone()识别出你要复制的是哪一个对象。

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Returns this so that the call can be chained with further calls on the same bean.
     */
    public IrDeviceBean setSubdevice_typeID(int subdevice_typeID) {
        this.subdevice_typeID = subdevice_typeID;
        return this;
    }

    public int getSubdevice_typeID() {
        return subdevice_typeID;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof IrDeviceBean)) {
            return false;
        }
        IrDeviceBean bean = (IrDeviceBean) obj;
        if (!this.device_id.equals(bean.device_id)) {
            return false;
        }
        if (this.subdevice_id.equals(bean.subdevice_id)) {
            return true;
        } else {
            return false;
        }
    }


    public String getSubdevice_id() {
        return subdevice_id;
    }

    public void setSubdevice_id(String subdevice_id) {
        this.subdevice_id = subdevice_id;
    }

    public String getSubdevice_name() {
        return subdevice_name;
    }

    public void setSubdevice_name(String subdevice_name) {
        this.subdevice_name = subdevice_name;
    }

    public String getBand_name() {
        return band_name;
    }

    public void setBand_name(String band_name) {
        this.band_name = band_name;
    }

    public int getIrdata_id() {
        return irdata_id;
    }

    public void setIrdata_id(int irdata_id) {
        this.irdata_id = irdata_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }


}
