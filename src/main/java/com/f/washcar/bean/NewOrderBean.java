package com.f.washcar.bean;

/** The order a NEWORDER push carries in its data string (no code/msg wrapper). */
public class NewOrderBean {
    public String brand;
    public String licenseplate;
    public String color;
    public String carType;
    public String position;
    public String address;
    public String createtime;
}
