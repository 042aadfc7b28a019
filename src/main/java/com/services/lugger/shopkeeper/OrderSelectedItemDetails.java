/*
 * Holds one list row of three display strings (item, quantity and amount), used for the header,
 * the Total row and each ordered item.
 */
package com.services.lugger.shopkeeper;

public class OrderSelectedItemDetails {
    private String item ;
    private String qty ;
    private String amt ;
    public OrderSelectedItemDetails(String n,String q,String a) {
        this.item = n;
        this.qty=q;
        this.amt=a;
    }

    public String getItem() {
        return item;
    }

    public String getQty() {
        return qty;
    }

    public String getAmt() {
        return amt;
    }
}
