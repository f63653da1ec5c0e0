package com.f.washcar.bean;

import com.google.gson.annotations.SerializedName;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class WxInfoBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
        /**
         * package is a Java keyword, so the JSON field "package" is mapped onto packageValue.
         */
        @SerializedName("package")
        public String packageValue;
    }
}
