package com.f.washcar.bean;

/** Item type of StarAdapter; it carries no data. */
public class UserInfoBean {
}
