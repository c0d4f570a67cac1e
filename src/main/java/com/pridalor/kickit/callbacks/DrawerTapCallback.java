/*
 * Declares a listener that is passed the integer id of a tapped item.
 */
package com.pridalor.kickit.callbacks;

public class DrawerTapCallback {
    public interface Listener {
        public void onItemTap(int id);
    }
}
