package com.f.washcar.bean;

import java.util.List;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class EarningDetailBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String totalPrice;
        public int bs;
        public List<ListBean> list;

        public static class ListBean {
            public int id;
            public int type;
            public String orderNum;
            public String brand;
            public String licenseplate;
            public String createtime;
            public double actualPrice;
            public String ffxcName;
        }
    }
}
