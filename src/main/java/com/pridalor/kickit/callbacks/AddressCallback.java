/*
 * Declares a listener that is passed a single address string as its response.
 */
package com.pridalor.kickit.callbacks;

public class AddressCallback {
    public interface Listener {
        public void onResponse(String address);
    }
}
