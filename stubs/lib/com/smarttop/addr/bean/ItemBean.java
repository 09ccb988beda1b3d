// Stand-in for the jd-address picker's ItemBean (not served): one choice of a level, with its id (0 = all of the level
// above), its name and the id of the choice it belongs to on the level above.
package com.smarttop.addr.bean;

public class ItemBean {
    public int i;
    public String n;
    public int p;

    public ItemBean(int i, String n, int p) {
        this.i = i;
        this.n = n;
        this.p = p;
    }
}
