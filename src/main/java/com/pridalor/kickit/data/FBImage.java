/*
 * Pairs two image references, a small one and a large one, as strings.
 */
package com.pridalor.kickit.data;

public class FBImage {
    public FBImage(String small, String large){
        this.small = small;
        this.large = large;
    }

    public String small, large;
}
