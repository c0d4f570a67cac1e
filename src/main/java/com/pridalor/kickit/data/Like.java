/*
 * Holds a like's name and bg string; the four-argument form also sets id and index.
 */
package com.pridalor.kickit.data;

public class Like {
    public Like(String name, String bg){
        this.name = name;
        this.bg = bg;
    }

    public Like(String id, String name, String bg, int index){
        this.name = name;
        this.bg = bg;
        this.id = id;
        this.index = index;
    }

    /**
     * index stays -1 when the two-argument constructor is used.
     */
    public int index = -1;
    public String name, bg, id;
}
