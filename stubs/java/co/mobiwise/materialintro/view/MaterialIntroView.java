// Small replacement for MaterialIntroView (co.mobiwise.materialintro, not served): a full-screen
// dark overlay on the activity's decor view with a ring round the target and the info text beside
// it. Each usage id is shown once (remembered in SharedPreferences); a tap dismisses it and tells
// the listener.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {
    private static final String PREFERENCES = "material_intro_preferences";
    private static final int FADE_MILLIS = 400;

    private final Builder builder;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private MaterialIntroView(Builder builder, int decorHeight) {
        super(builder.activity);
        this.builder = builder;
        float density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(0xCC000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(3 * density);

        TextView info = new TextView(getContext());
        info.setText(builder.infoText);
        info.setTextColor(Color.WHITE);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        info.setGravity(Gravity.CENTER);
        int padding = (int) (24 * density);
        info.setPadding(padding, padding, padding, padding);
        addView(info, textParams(builder.target, decorHeight));

        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the app always asks for dismissOnTouch
                if (MaterialIntroView.this.builder.dismissOnTouch) {
                    dismiss();
                }
            }
        });
    }

    /** Below a target in the upper half of the screen, above one in the lower half. */
    private static FrameLayout.LayoutParams textParams(View target, int decorHeight) {
        if (target == null) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        int[] location = new int[2];
        target.getLocationInWindow(location);
        int top = location[1];
        int bottom = top + target.getHeight();
        FrameLayout.LayoutParams params;
        if (top + target.getHeight() / 2 < decorHeight / 2) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            params.topMargin = Math.min(bottom, decorHeight / 2);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.bottomMargin = Math.min(decorHeight - top, decorHeight / 2);
        }
        return params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View target = builder.target;
        if (target == null) {
            return;
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        int width = target.getWidth();
        int height = target.getHeight();
        float radius = (builder.focus == Focus.MINIMUM ? Math.min(width, height)
                : Math.max(width, height)) / 2f;
        // Draws a white ring around the target over the dark backdrop; the library instead clears
        // a see-through hole over the target so it shows through the overlay.
        canvas.drawCircle(targetLocation[0] - ownLocation[0] + width / 2f,
                targetLocation[1] - ownLocation[1] + height / 2f, radius, ringPaint);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        // Removed at once with no fade-out, even when fade animation was enabled; the library
        // fades the view out before removing it and telling the listener.
        parent.removeView(this);
        if (builder.listener != null) {
            builder.listener.onUserClicked(builder.usageId);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Focus focus = Focus.NORMAL;
        private long delayMillis;
        private boolean fadeAnimation;
        private CharSequence infoText;
        private View target;
        private String usageId;
        private boolean dismissOnTouch;
        private MaterialIntroListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** This replacement shows no icon beside the text. */
        public Builder enableIcon(boolean enableIcon) {
            return this;
        }

        /** The ring is always centred on the target, the only gravity there is here. */
        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            this.focus = focus;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean fadeAnimation) {
            this.fadeAnimation = fadeAnimation;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            this.infoText = infoText;
            return this;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            this.listener = listener;
            return this;
        }

        /** After the delay, shows the overlay unless this usage id has been shown before. */
        public void show() {
            final SharedPreferences prefs =
                    activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            if (prefs.getBoolean(usageId, false)) {
                return;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing() || prefs.getBoolean(usageId, false)) {
                        return;
                    }
                    prefs.edit().putBoolean(usageId, true).apply();
                    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                    MaterialIntroView view = new MaterialIntroView(Builder.this, decor.getHeight());
                    decor.addView(view, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (fadeAnimation) {
                        view.setAlpha(0f);
                        view.animate().alpha(1f).setDuration(FADE_MILLIS);
                    }
                }
            }, delayMillis);
        }
    }
}
