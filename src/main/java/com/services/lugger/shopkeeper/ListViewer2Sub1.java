/*
 * Customer and status details of one order, with the display form of the status worked out from
 * the stored code. getOs1 turns the code into a label, and setBc and setTc turn that label into
 * background and text colors, so callers must pass them the label and not the code.
 */
package com.services.lugger.shopkeeper;

import android.graphics.Color;

public class ListViewer2Sub1 {
    private String phno,name1,addr,dt,pa,os1;
    private int bc,tc;

    public ListViewer2Sub1(String phno,String name1,String addr,
                    String dt,String pa,String os1){
        this.phno = phno;
        this.name1 = name1;
        this.addr = addr;
        this.dt = dt;
        this.pa = pa;
        this.os1 = os1;
    }

    public String getName1(){
        return name1;
    }

    public String getPhno(){
        return phno;
    }

    public String getAddr(){
        return addr;
    }

    public String getDt(){
        return dt;
    }

    public String getPa(){
        return pa;
    }

    /**
     * Overwrites os1 with its label on the first call, so "2" becomes "ORDER DELIVERED" and later
     * calls return that label unchanged. A code outside "0" to "4" is returned as it is, and a
     * null os1 throws.
     */
    public String getOs1(){
        if(os1.equals("0"))
        {
            os1="NEW ORDER";
        }
        else if(os1.equals("1"))
        {
            os1="ORDER PACKED";
        }
        else if(os1.equals("2"))
        {
            os1="ORDER DELIVERED";
        }
        else if(os1.equals("3"))
        {
            os1="ORDER CANCELLED";
        }
        else if(os1.equals("4"))
        {
            os1="ORDER EXPIRED";
        }
        return os1;
    }

    /**
     * Despite its name, this returns a color for the given label and caches it in bc. An unknown
     * label returns the previous bc, which is 0, a fully transparent color, if nothing has matched
     * before.
     */
    public int setBc(String bcc){
        if(bcc.equals("NEW ORDER")) {
            bc = Color.parseColor("#F4D03F");
        }
        else if(bcc.equals("ORDER PACKED")) {
            bc = Color.parseColor("#4A7CF7");
        }
        else if(bcc.equals("ORDER DELIVERED")) {
            bc = Color.parseColor("#2ECC71");
        }
        else if(bcc.equals("ORDER CANCELLED")) {
            bc = Color.parseColor("#E74C3C");
        }
        else if(bcc.equals("ORDER EXPIRED")) {
            bc = Color.parseColor("#2C3E50");
        }
        return bc;
    }

    /**
     * Black text for NEW ORDER and white for the other four labels. As in setBc, an unknown label
     * returns the previous tc, which is 0 at first.
     */
    public int setTc(String tcc){
        if(tcc.equals("NEW ORDER")) {
            tc = Color.parseColor("#000000");
        }
        else if(tcc.equals("ORDER PACKED")) {
            tc = Color.parseColor("#ffffff");
        }
        else if(tcc.equals("ORDER DELIVERED")) {
            tc = Color.parseColor("#ffffff");
        }
        else if(tcc.equals("ORDER CANCELLED")) {
            tc = Color.parseColor("#ffffff");
        }
        else if(tcc.equals("ORDER EXPIRED")) {
            tc = Color.parseColor("#ffffff");
        }
        return tc;
    }
}
