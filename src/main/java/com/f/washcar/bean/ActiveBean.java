package com.f.washcar.bean;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class ActiveBean {
    public int code;
    public String msg;
    public DataBeanX data;

    public static class DataBeanX {
        public boolean isActive;
        public DataBean data;

        public boolean isIsActive() {
            return isActive;
        }

        public static class DataBean {
            public int id;
        }
    }
}
