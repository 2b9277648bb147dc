/*
 * Holds a custom button record tied to a subdevice by subdevice_id: a string id, an int fid, a
 * button name and a pulse string. Access is through plain getters and setters with no checks, so
 * fid reads 0 and the strings read null until they are set.
 */
package com.pelvelin.http.bean;

public class CustomButtonBean {
    private String id;
    private int  fid;
    private String subdevice_id;
    private String button_name;
    private String button_pulse;


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getSubdevice_id() {
        return subdevice_id;
    }

    public void setSubdevice_id(String subdevice_id) {
        this.subdevice_id = subdevice_id;
    }

    public String getButton_name() {
        return button_name;
    }

    public void setButton_name(String button_name) {
        this.button_name = button_name;
    }

    public String getButton_pulse() {
        return button_pulse;
    }

    public void setButton_pulse(String button_pulse) {
        this.button_pulse = button_pulse;
    }
}
