// Part of the small replacement for MaterialIntroView (not served): where on the target the ring
// is centred.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
