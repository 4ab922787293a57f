/*
 * Touch listener that passes events to a GestureDetector and calls the abstract onSwipeDown for
 * fast, long downward flings. onDown returns true so the detector keeps tracking the gesture up to
 * onFling. A fling must travel more than 100 pixels vertically at over 100 pixels per second. For
 * example, moving from y 200 to y 350 at 500 px/s triggers the callback. Upward flings that pass
 * the thresholds are consumed without any action.
 */
package paladin.com.mantra.ui.mantras;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import logging.Logger;

abstract class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeDown();

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeDown();
                    }
                }
                return true;
            } catch (Exception exception) {
                Logger.log(GestureListener.class.getSimpleName(), exception.getMessage());
                return false;
            }
        }
    }
}
