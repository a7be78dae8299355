/*
 * Entry fields that MyOpenHelper stores as one table row and rebuilds when reading back.
 */
package com.dorteno.phone.bean;

public class ItemBean {
    public String id;
    public String name;
    public String address;
    public String call_number;
    public String phone_number;
    public String tui;
    public String cheng;
    public String hui;
}
