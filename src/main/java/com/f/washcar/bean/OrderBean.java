package com.f.washcar.bean;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class OrderBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int id;
        public String orderNum;
        public String status;
        public int sbyc;
        public int beforePeoples;
        public String endTime;
        public String completOrderTime;
        public int totalTime;
        public String beforeServiceImg;
        public String endServiceImg;
        public String carPictures;
        public String contact;
        public String position;
        public String address;
        public String brand;
        public String licenseplate;
        public String color;
        public String carType;
        public String demandType;
        public String remarks;
        public String createtime;
        public String payType;
        public String discount;
        public String actualPrice;
        public String j_tel;
        public String userPhone;
        public String lat;
        public String lon;
    }
}
