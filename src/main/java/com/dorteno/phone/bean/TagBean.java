/*
 * Plain holder of three public string fields; each defaults to null.
 */
package com.dorteno.phone.bean;

public class TagBean {
    public String title;
    public String sid;
    public String snum;
}
