// Stand-in for AppGallery Connect auth (see README).
package com.huawei.agconnect.auth;

import java.util.Locale;

public class VerifyCodeSettings {
    public static final int ACTION_REGISTER_LOGIN = 1001;
    public static final int ACTION_RESET_PASSWORD = 1002;

    final int action;

    private VerifyCodeSettings(int action) {
        this.action = action;
    }

    public static class Builder {
        private int action = ACTION_REGISTER_LOGIN;

        public Builder action(int action) {
            this.action = action;
            return this;
        }

        /** The stand-in's SMS is a log line written at once, so the interval is not kept. */
        public Builder sendInterval(int seconds) {
            return this;
        }

        /** The stand-in's SMS is a log line, so its language is not kept. */
        public Builder locale(Locale locale) {
            return this;
        }

        public VerifyCodeSettings build() {
            return new VerifyCodeSettings(action);
        }
    }
}
