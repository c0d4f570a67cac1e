// Part of the small replacement for MaterialIntroView (not served): how much of the target the
// ring around it takes in.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM, NORMAL
}
