/*
 * Order summary with id, date and time, plus a ListViewer2Sub1 for customer and status details.
 * The constructor is package-private and there are no setters.
 */
package com.services.lugger.shopkeeper;

public class ListViewer2 {
    String oid,pdate,ptime;
    ListViewer2Sub1 lv2s1;

    ListViewer2(String oid,String pdate,String ptime,ListViewer2Sub1 lv2s1){
        this.oid = oid;
        this.pdate = pdate;
        this.ptime = ptime;
        this.lv2s1 = lv2s1;
    }

    public String getOid(){
        return oid;
    }

    public String getPdate(){
        return pdate;
    }

    public String getPtime(){
        return ptime;
    }

    public ListViewer2Sub1 getLv2s1() {
        return lv2s1;
    }
}
