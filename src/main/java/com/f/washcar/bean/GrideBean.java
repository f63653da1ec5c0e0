package com.f.washcar.bean;

import java.util.List;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class GrideBean {
    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String img;
        public String content;
        public String name;
    }
}
