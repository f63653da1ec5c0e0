package com.f.washcar.bean;

/** Heartbeat the app sends over the push socket (Gson of this bean). */
public class HeartBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
    }
}
