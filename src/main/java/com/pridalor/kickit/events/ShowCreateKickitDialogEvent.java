/*
 * An empty marker object whose type alone is the signal, as it holds no data.
 */
package com.pridalor.kickit.events;

public class ShowCreateKickitDialogEvent {
    public ShowCreateKickitDialogEvent() {
    }
}
