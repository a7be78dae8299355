/*
 * Plain holder of public string fields for one detail record, with no behavior; unset fields stay
 * null.
 */
package com.dorteno.phone.bean;

public class DetailBean {
    public String id;
    public String title;
    public String addr;
    public String tel;
    public String tui;
    public String cheng;
    public String hui;
    public String jingtitle;
    public String jingdesc;
    public String huidesc;
    public String num;
}
