package com.f.washcar.bean;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class PersionBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int id;
        public String phone;
        public String name;
        public String img;
        public String grade;
    }
}
