/*
 * Declares a listener that is notified, with no arguments, when some work finishes.
 */
package com.pridalor.kickit.callbacks;

public class CompletedCallback {
    public interface Listener {
        public void onResponse();
    }
}
