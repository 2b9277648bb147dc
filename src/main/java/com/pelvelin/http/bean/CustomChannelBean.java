/*
 * Holds a custom channel record tied to a subdevice by subdevice_id, with an id, a name and a
 * channel number, through plain getters and setters. No setter checks its value, and
 * channel_number reads 0 until it is set.
 */
package com.pelvelin.http.bean;

public class CustomChannelBean {
    private String id;
    private String subdevice_id;
    private String channel_name;
    private int channel_number;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getSubdevice_id() {
        return subdevice_id;
    }

    public void setSubdevice_id(String subdevice_id) {
        this.subdevice_id = subdevice_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public int getChannel_number() {
        return channel_number;
    }

    public void setChannel_number(int channel_number) {
        this.channel_number = channel_number;
    }
}
