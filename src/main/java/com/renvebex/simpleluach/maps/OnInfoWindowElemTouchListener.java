package com.renvebex.simpleluach.maps;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside an info window. A press inside the view shows the pressed
 * background, a release inside it confirms the click for the current marker, and leaving the
 * view or a cancel only restores the normal background. The marker's window is redrawn on each
 * change, since the map shows the window as a picture.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private Marker marker;
    private boolean pressed;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        int action = event.getActionMasked();
        if (inside && action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        } else if (inside && action == MotionEvent.ACTION_UP) {
            if (setPressed(false))
                onClickConfirmed(view, marker);
        } else if (!inside || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
        }
        return false;
    }

    /** Returns whether the state changed. */
    private boolean setPressed(boolean newPressed) {
        if (pressed == newPressed)
            return false;
        pressed = newPressed;
        view.setBackground(pressed ? bgDrawablePressed : bgDrawableNormal);
        if (marker != null)
            marker.showInfoWindow();
        return true;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
