package com.f.washcar.bean;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class StartActiveBean {
    public int code;
    public String msg;
    public ActiveBean.DataBeanX.DataBean data;

    public ActiveBean.DataBeanX.DataBean getDataBean() {
        return data;
    }
}
