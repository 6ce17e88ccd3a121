/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks.
 * onInterceptTouchEvent finds the child under each event and passes the event to a
 * GestureDetector. When the detector reports a single tap, the listener receives that child and
 * its adapter position. Long presses are handled inside the detector's own callback, which also
 * marks the pressed child as selected.
 */
package aaro.remembrall.android.Classes;

import aaro.remembrall.android.MainActivity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private MainActivity.ItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final MainActivity.ItemClickListener listener) {
        this.listener = listener;

        //onSingleTapUp returns true so that a tap is reported as handled
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            //long click notifies the listener and selects the item
            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child
                    // that is being removed, and that value is passed on unchanged.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    child.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());

        //short click notifies the listener
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }

        // Returning false means the touch is never claimed. The RecyclerView keeps scrolling and
        // its children still receive their touches, which is why onTouchEvent has nothing to do.
        return false;
    }
}
