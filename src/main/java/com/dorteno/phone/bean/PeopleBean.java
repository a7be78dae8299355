/*
 * Plain holder of three public string fields, with no behavior.
 */
package com.dorteno.phone.bean;

public class PeopleBean {
    public String id;
    public String title;
    public String cname;
}
