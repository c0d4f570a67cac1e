/*
 * Carries one boolean flag, fixed by the constructor, as an event payload.
 */
package com.pridalor.kickit.events;

public class AppInviteVisibilityChange {

    public boolean visible;

    public AppInviteVisibilityChange( boolean vis ) {
        this.visible = vis;
    }
}
