/*
 * Turns touch events on a view into swipe and single-tap callbacks. Subclasses override the empty
 * hooks.
 */
package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeGestureListener implements View.OnTouchListener {
  private final GestureDetector gestureDetector;

  public SwipeGestureListener(Context context) {
    gestureDetector = new GestureDetector(context, new GestureListener());
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }

  public void onSwipeRight() {
  }

  public void onSwipeLeft() {
  }

  public void onSwipeUp() {
  }

  public void onSwipeDown() {
  }

  public void onSingleTap(MotionEvent e) {
  }

  private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean result = false;
      try {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // the dominant axis decides between a horizontal and a vertical swipe
        if (Math.abs(diffX) > Math.abs(diffY)) {
          if (Math.abs(diffX) > 175 && Math.abs(velocityX) > 35) {
            if (diffX > 0) {
              onSwipeRight();
            } else if (diffX < 0) {
              onSwipeLeft();
            }
          }
        } else {
          if (Math.abs(diffY) > 175 && Math.abs(velocityY) > 35) {
            if (diffY > 0) {
              onSwipeDown();
            } else if (diffY < 0) {
              onSwipeUp();
            }
          }
        }
        // Reports the fling as handled even when no swipe hook ran. Only an exception leaves the
        // result false.
        result = true;
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      return result;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      onSingleTap(e);
      return true;
    }
  }
}
