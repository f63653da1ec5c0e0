// Stand-in for the FastBle library (com.clj.fastble): scan settings (scan timeout, autoConnect flag).
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private long scanTimeOut = 10000;
    private boolean autoConnect;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setScanTimeOut(long millis) {
            config.scanTimeOut = millis;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
