package com.pelvelin.config.rtkconfig;

import android.graphics.drawable.Drawable;

/**
 * What floor-lamp setup knows about the things it meets: the access points the phone scans and
 * the devices that report back once configured.
 */
public class ConfigurationDevice {

    /**
     * One access point (name = SSID, MAC = BSSID) or one configured device (name, MAC, IP). A slot
     * counts only while aliveFlag is 1.
     */
    public static class DeviceInfo {
        private int aliveFlag;
        private String name = "";
        private String IP = "";
        private String macAdrress = "";
        private Drawable img;
        private boolean connectedflag;
        /** Ordinal of HHConfigNewDeviceFragment.SECURITY_TYPE. */
        private int securityType;

        public int getaliveFlag() {
            return aliveFlag;
        }

        public void setaliveFlag(int aliveFlag) {
            this.aliveFlag = aliveFlag;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIP() {
            return IP;
        }

        public void setIP(String IP) {
            this.IP = IP;
        }

        public String getmacAdrress() {
            return macAdrress;
        }

        public void setmacAdrress(String macAdrress) {
            this.macAdrress = macAdrress;
        }

        public Drawable getimg() {
            return img;
        }

        public void setimg(Drawable img) {
            this.img = img;
        }

        public boolean getconnectedflag() {
            return connectedflag;
        }

        public void setconnectedflag(boolean connectedflag) {
            this.connectedflag = connectedflag;
        }

        public int getsecurityType() {
            return securityType;
        }

        public void setsecurityType(int securityType) {
            this.securityType = securityType;
        }
    }
}
