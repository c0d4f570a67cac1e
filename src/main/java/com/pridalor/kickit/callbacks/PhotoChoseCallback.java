/*
 * Declares a listener that is passed the integer position of a chosen photo.
 */
package com.pridalor.kickit.callbacks;

public class PhotoChoseCallback {
    public interface Listener {
        public void onPhotoChose(int position);
    }
}
