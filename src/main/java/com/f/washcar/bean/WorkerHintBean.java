package com.f.washcar.bean;

/** Answer of the backend (GsonFormat layout): code, msg and the fields the screens read. */
public class WorkerHintBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public boolean inServiceArea;

        /**
         * This is false both when the server says false and when the field is missing.
         */
        public boolean isInServiceArea() {
            return inServiceArea;
        }
    }
}
