/*
 * Draws a disc filled with the button colour, with an optional drawable inset inside it, laid over
 * the activity's content. Builder collects colour, drawable, gravity, size and margins in dp. It
 * converts them to pixels by the screen density in create, which attaches the view while it is
 * still GONE. Hiding only changes visibility and leaves the view attached; removeFromView detaches
 * it.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A round button drawn over the activity's content: a disc of the button colour with the drawable
 * in its middle. It is created hidden; show puts it back over the content after removeFromView.
 */
public class FloatingActionButton extends View {
    private final Activity _activity;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable _drawable;
    /**
     * Starts true to match the GONE visibility set in the constructor. Only the show and hide
     * methods change it.
     */
    private boolean _hidden = true;

    private FloatingActionButton(Activity activity) {
        super(activity);
        _activity = activity;
        setVisibility(View.GONE);
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void showFloatingActionButton() {
        // After removeFromView the view has no parent. getLayoutParams still returns the params
        // from create, so the view comes back with the same size, gravity and margins.
        if (getParent() == null) {
            _activity.addContentView(this, getLayoutParams());
        }
        _hidden = false;
        setVisibility(View.VISIBLE);
    }

    public void hideFloatingActionButton() {
        _hidden = true;
        setVisibility(View.GONE);
    }

    public void removeFromView() {
        // Does nothing when the view is already detached, so a second call has no effect.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The disc fits the shorter side. A 56x40 px view gets radius 20, centred at (28, 20).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, _paint);
        if (_drawable != null) {
            // The drawable is inset by half the radius on every side. For a 112 px square the
            // radius is 56, the inset is 28 and the bounds are (28,28)-(84,84).
            int inset = (int) (radius / 2);
            _drawable.setBounds(inset, inset, getWidth() - inset, getHeight() - inset);
            _drawable.draw(canvas);
        }
    }

    public static class Builder {
        private final Activity _activity;
        private Drawable _drawable;
        /**
         * The colour, gravity and size keep 0 unless set. Colour 0 is fully transparent and size 0
         * gives a 0x0 px view.
         */
        private int _color;
        private int _gravity;
        private int _sizeDp;
        /**
         * Held in dp, in the order left, top, right, bottom, as setMargins takes them.
         */
        private final int[] _marginsDp = new int[4];

        public Builder(Activity activity) {
            _activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            _drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            _color = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            _gravity = gravity;
            return this;
        }

        public Builder withButtonSize(int sizeDp) {
            _sizeDp = sizeDp;
            return this;
        }

        public Builder withMargins(int left, int top, int right, int bottom) {
            _marginsDp[0] = left;
            _marginsDp[1] = top;
            _marginsDp[2] = right;
            _marginsDp[3] = bottom;
            return this;
        }

        /** Builds the button, hidden, and adds it over the activity's content. */
        public FloatingActionButton create() {
            float density = _activity.getResources().getDisplayMetrics().density;
            FloatingActionButton button = new FloatingActionButton(_activity);
            button._drawable = _drawable;
            button._paint.setColor(_color);
            // The cast truncates. 56 dp at density 2.75 gives 154 px, and 5 dp at density 1.33
            // gives 6.65, which becomes 6 px.
            int size = (int) (_sizeDp * density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, _gravity);
            params.setMargins((int) (_marginsDp[0] * density), (int) (_marginsDp[1] * density),
                    (int) (_marginsDp[2] * density), (int) (_marginsDp[3] * density));
            // The button is attached at once but stays GONE until showFloatingActionButton runs.
            _activity.addContentView(button, params);
            return button;
        }
    }
}
