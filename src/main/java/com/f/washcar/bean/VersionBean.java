package com.f.washcar.bean;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class VersionBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String version;
        public int mandatory;
        public String url;
    }
}
