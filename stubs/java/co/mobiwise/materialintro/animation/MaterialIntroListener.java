// Part of the small replacement for MaterialIntroView (not served): told when the user dismisses
// an intro, with its usage id.
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
