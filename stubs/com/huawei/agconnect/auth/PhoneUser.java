// Stand-in for AppGallery Connect auth (see README).
package com.huawei.agconnect.auth;

/**
 * The builder checks nothing, so build accepts null fields and joins country code and number
 * through AGConnectAuth.phone at construction.
 */
public class PhoneUser {
    final String phone;
    final String verifyCode;
    final String password;

    private PhoneUser(Builder builder) {
        phone = AGConnectAuth.phone(builder.countryCode, builder.phoneNumber);
        verifyCode = builder.verifyCode;
        password = builder.password;
    }

    public static class Builder {
        private String countryCode;
        private String phoneNumber;
        private String verifyCode;
        private String password;

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public PhoneUser build() {
            return new PhoneUser(this);
        }
    }
}
