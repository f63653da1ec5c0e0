package com.f.washcar.bean;

import java.util.List;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class OrderListBean {
    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String brand;
        public String licenseplate;
        public String color;
        public String type;
        public String position;
        public String address;
        public String jdTime;
        public String status;
        public int totalMinutes;
        public String eStartTime;
        public String eEndTime;

        public String geteStartTime() {
            return eStartTime;
        }

        public String geteEndTime() {
            return eEndTime;
        }
    }
}
