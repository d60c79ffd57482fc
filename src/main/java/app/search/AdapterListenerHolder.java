/*
 * Pairs a RecyclerView adapter with a progress view, holding the view only through a weak
 * reference so this holder does not keep it reachable.
 */
package app.search;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import app.callback.ProgressView;

public class AdapterListenerHolder {

    private RecyclerView.Adapter adapter;
    private WeakReference listenerRef;


    public AdapterListenerHolder(RecyclerView.Adapter adapter, ProgressView view) {

        this.adapter = adapter;
        this.listenerRef = new WeakReference<>(view);
    }

}
