/*
 * Forwards a RecyclerView's scroll-state changes to a ScrollListener that is held only weakly, so
 * this listener does not keep it alive.
 */
package app.util;
import timber.log.Timber;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.AppUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import ui.ScrollListener;

public class ScrollStateListener extends RecyclerView.OnScrollListener {

  private WeakReference listenerRef;

  public ScrollStateListener(ScrollListener listener) {
    Timber.d("Listening for scrolling events");
    listenerRef = new WeakReference(listener);
  }

  private ScrollListener getListener() {
    Reference ref = listenerRef;
    // Returns null once the listener has been garbage collected.
    return ref == null || ref.get() == null ? null : (ScrollListener) listenerRef.get();
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    // Only the idle and dragging states are forwarded. Settling and other states are ignored, and
    // onScrolled only calls super.
    switch (newState) {
      case RecyclerView.SCROLL_STATE_IDLE:
        AppUtils.ifNotNull(getListener(), listener -> listener.onIdle());
        break;
      case RecyclerView.SCROLL_STATE_DRAGGING:
        AppUtils.ifNotNull(getListener(), listener -> listener.onDragging());
        break;
    }
  }
}
