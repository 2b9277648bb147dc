package com.pelvelin.http.bean;

import java.util.List;

/**
 * Payload written to the IR hub: {"keys":[{"pulse":...}]}, one key per pulse to send in order.
 */
public class PulseToDeviceBean {
    private List<Key> keys;

    public List<Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

    public static class Key {
        private String pulse;

        public String getPulse() {
            return pulse;
        }

        public void setPulse(String pulse) {
            this.pulse = pulse;
        }
    }
}
