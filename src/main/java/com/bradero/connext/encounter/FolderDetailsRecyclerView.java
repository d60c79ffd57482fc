/*
 * A RecyclerView that, while attached to a window, reacts to the start of a user drag by posting
 * an FFTMScrollEvent, hiding the soft keyboard and clearing focus. The scroll listener is added in
 * onAttachedToWindow and removed in onDetachedFromWindow. The listening flag keeps repeated attach
 * or detach calls from adding or removing it twice.
 */
package com.bradero.connext.encounter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.connext.app.model.event.FFTMScrollEvent;

import org.greenrobot.eventbus.EventBus;

public class FolderDetailsRecyclerView extends RecyclerView {

    private boolean listening = false;
    private OnScrollListener scrollListener;
    private InputMethodManager inputMethodManager;

    /**
     * This is the layout-inflation constructor; the listener object is built here but stays
     * unregistered until the view is attached.
     */
    public FolderDetailsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    private void initScrollListener() {
        // reacts once per drag gesture, the flag resets when the list comes to rest
        scrollListener = new OnScrollListener() {
            boolean isScrolling = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                switch (scrollState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if(!isScrolling) {
                            onUserScroll();
                            // This is reached only while isScrolling is false, so it always sets
                            // the flag to true. Settling after a fling does not reset it, so a new
                            // drag that starts before the list goes idle fires nothing.
                            isScrolling = !isScrolling;
                        }
                        break;
                }
            }
        };
    }

    public void onUserScroll() {
        EventBus.getDefault().post(new FFTMScrollEvent(this));
        getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
        this.clearFocus();
    }

    public void unregisterScrollListener() {
        if(listening) {
            removeOnScrollListener(scrollListener);
            listening = false;
        }
    }

    public void registerScrollListener() {
        if(!listening) {
            this.addOnScrollListener(scrollListener);
            listening = true;
        }
    }

    public InputMethodManager getInputMethodManager() {
        // Looked up once and cached for later scroll gestures.
        if(inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerScrollListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterScrollListener();
    }

}
