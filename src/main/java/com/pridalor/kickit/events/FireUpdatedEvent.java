/*
 * Carries a single int value, fixed by the constructor, as an event payload.
 */
package com.pridalor.kickit.events;

public class FireUpdatedEvent {

    public int newFire;

    public FireUpdatedEvent( int fire ) {
        this.newFire = fire;
    }
}
