package com.pelvelin.jumppointsdk;

import java.util.List;

/**
 * Answer of GET automations/: {"data":[{"id":..,"name":..,"status":"1"|"0"}, ...]}.
 */
public class AutomationInfosBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        /**
         * "1" when the automation is enabled, "0" when it is disabled.
         */
        private String status;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public boolean isEnabled() {
            return "1".equals(status);
        }

        /**
         * Changes the status locally; getStatus then gives the value to send to the server.
         */
        public void setEnabled(boolean enabled) {
            status = enabled ? "1" : "0";
        }
    }
}
