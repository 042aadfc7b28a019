/*
 * Holds one shop item for ItemAdapter: three display strings, two more strings sta and col, the
 * drawable id of its stock icon, and two flags. selected starts false and changes only through
 * setSelected. show is fixed by the constructor and has no setter. The drawable id also serves as
 * the stock state and is replaced through changeStc when the row's icon is tapped.
 */
package com.services.lugger.shopkeeper;

public class Items {
    public String item, minimum, priceperquantity,sta,col;
    int drstc;
    private boolean selected ;
    private boolean show ;

    public Items(String Item, String minimum, String priceperquantity,boolean show, int drstc,String sta,String col){
        this.item = Item;
        this.minimum = minimum;
        this.show = show;
        this.priceperquantity = priceperquantity;
        this.drstc = drstc;
        this.sta = sta;
        this.col = col;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getMinimum() {
        return minimum;
    }

    public void setMinimum(String minimum) {
        this.minimum = minimum;
    }

    public String getPriceperquantity() {
        return priceperquantity;
    }

    public void setPriceperquantity(String priceperquantity) {
        this.priceperquantity = priceperquantity;
    }


    public void setSelected(boolean selected) {
        this.selected=selected;
    }

    public boolean isSelected() {
        return selected ;
    }

    public boolean isShow() {
        return show ;
    }

    public int getDrstc() {
        return drstc;
    }

    public void changeStc(int stc) {
        drstc = stc;
    }

    public String getSta() {
        return sta;
    }

    public String getCol() {
        return col;
    }
}
