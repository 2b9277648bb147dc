/*
 * Holds a gateway device's ids, firmware version, user id, mobile OS version and icon. The
 * constructor sets all of them once and they are exposed only through getters, so an instance
 * cannot change after it is built.
 */
package com.pelvelin.http.bean;

public class IotDeviceBean {
    public String getDevice_id() {
        return device_id;
    }

    public String getMode_id() {
        return mode_id;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getMobile_os_version() {
        return mobile_os_version;
    }

    /***************** 网关信息*******************/

    private String device_id;
    private String mode_id;
    private String firmware_version;
    private String user_id;
    private String mobile_os_version;
    private String icon; //设备类型图标

    /**
     * Takes the six values in field order and checks none of them, so a null is stored as given.
     */
    public IotDeviceBean(String device_id, String mode_id, String firmware_version, String user_id, String mobile_os_version, String icon) {
        this.device_id = device_id;
        this.mode_id = mode_id;
        this.firmware_version = firmware_version;
        this.user_id = user_id;
        this.mobile_os_version = mobile_os_version;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
