/*
 * Base for loaders that attach a Firebase listener to a reference chosen by a subclass and route
 * each result to one of two callbacks. Subclasses supply the reference and a listener that calls
 * deliverResource. That method sends the first result to the OnLoadListener, if one is set, and
 * later results to the OnChangeListener. start keeps listening, startOnce reads a single value,
 * and release detaches the stored listener. The reference and listener are created on the first
 * start call and reused afterwards.
 */
package com.talmelin.pixelart.lib.data_source.loader;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public abstract class FirebaseLoader<D> {

    private DatabaseReference ref;
    private ValueEventListener valueEventListener;
    private ChildEventListener childEventListener;
    private OnLoadListener<D> loadListener;
    private OnChangeListener<D> dataChangeListener;
    private boolean isLoadingCompleted;

    public FirebaseLoader() {
    }

    public FirebaseLoader(OnLoadListener<D> loadListener) {
        this.loadListener = loadListener;
    }

    public OnChangeListener<D> getDataChangeListener() {
        return dataChangeListener;
    }

    public void setDataChangeListener(OnChangeListener<D> dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Stores one listener instance so that release removes the same object that start attached.
     */
    private void initLoader() {
        this.ref = getReference();

        if (getEventListener() instanceof ValueEventListener) {
            valueEventListener = (ValueEventListener) getEventListener();
        } else if (getEventListener() instanceof ChildEventListener) {
            childEventListener = (ChildEventListener) getEventListener();
        }
    }

    public void start(OnChangeListener<D> dataChangeListener) {
        this.dataChangeListener = dataChangeListener;

        if (ref == null) {
            initLoader();
        }

        if(getEventListener() instanceof ValueEventListener) {
            ref.addValueEventListener(valueEventListener);
        } else if(getEventListener() instanceof ChildEventListener) {
            ref.addChildEventListener(childEventListener);
        }
    }

    /**
     * Only a value listener supports a single read; with a child listener this attaches nothing.
     */
    public void startOnce() {
        if (ref == null) {
            initLoader();
        }

        if(getEventListener() instanceof ValueEventListener) {
            ref.addListenerForSingleValueEvent(valueEventListener);
        }
    }

    /**
     * Sets the load listener before attaching, so the single result that arrives is routed to
     * onLoadComplete unless a result was already delivered.
     */
    public void startOnce(OnLoadListener<D> loadListener) {
        this.loadListener = loadListener;

        if (ref == null) {
            initLoader();
        }

        if(getEventListener() instanceof ValueEventListener) {
            ref.addListenerForSingleValueEvent(valueEventListener);
        }
    }

    public abstract Object getEventListener();

    public abstract DatabaseReference getReference();

    /**
     * Example: after startOnce(loadListener) and then start(changeListener), the first snapshot
     * goes to onLoadComplete and sets isLoadingCompleted, and each later one goes to
     * onDataChanged. With no load listener, every result goes to the change listener, and it is
     * dropped if that is null too.
     */
    public void deliverResource(D data) {
        if (isLoadingCompleted || loadListener == null) {
            if (dataChangeListener != null) {
                dataChangeListener.onDataChanged(data);
            }
        } else {
            isLoadingCompleted = true;
            loadListener.onLoadComplete(data);
        }
    }

    /**
     * Does nothing before the first start call and leaves isLoadingCompleted set, so a loader that
     * is started again sends its results to the change listener.
     */
    public void release() {
        if (ref != null) {
            if(getEventListener() instanceof ValueEventListener) {
                ref.removeEventListener(valueEventListener);
            } else if(getEventListener() instanceof ChildEventListener) {
                ref.removeEventListener(childEventListener);
            }
        }
    }

    public boolean isLoadingCompleted() {
        return isLoadingCompleted;
    }

    public interface OnLoadListener<D> {
        void onLoadComplete(D data);
    }

    public interface OnChangeListener<D> {
        void onDataChanged(D data);
    }

}
