/*
 * Wraps the map view of a SupportMapFragment in a FrameLayout that reports touches before passing
 * them on. onCreateView puts the map's own view inside the wrapper. The wrapper's
 * dispatchTouchEvent calls the listener given to setListener on each down or move event, then lets
 * normal dispatch carry on.
 */
package com.zalribex.ismygym.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that tells its listener when the map is touched, so a scrolling parent can leave
 * the gesture to the map.
 */
public class ZSFragmentMap extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener mListener;

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // getActivity() supplies the wrapper's context, and the map view becomes its child.
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.addView(mapView);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            // Up and cancel events do not call the listener; with no listener set, every event
            // passes through untouched.
            if (mListener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                mListener.onTouch();
            }
            // Always dispatches onward, so the map still receives and handles every event after
            // the listener has run.
            return super.dispatchTouchEvent(event);
        }
    }
}
