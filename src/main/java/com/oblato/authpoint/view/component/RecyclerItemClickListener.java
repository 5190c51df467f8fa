/*
 * Reports taps on RecyclerView children by passing every intercepted touch event to a
 * GestureDetector whose single-tap handler returns true. When a tap lands on a child, the listener
 * receives that child and its adapter position. The method always returns false, so scrolling and
 * the children's own touch handling carry on.
 */
package com.oblato.authpoint.view.component;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
    private OnItemClickListener  listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context,
                                     RecyclerView view,
                                     OnItemClickListener listener)
    {
        this.listener = listener;
        // The detector returns true only for a completed single tap, so long presses and drags
        // produce no click.
        this.gestureDetector = new GestureDetector(context,
                                                   new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public void onLongPress(MotionEvent event) {}

                @Override
                public boolean onSingleTapUp(MotionEvent event)
                {
                    return true;
                }
            });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event)
    {
        View childView = view.findChildViewUnder(event.getX(), event.getY());

        // No click is sent when the touch is not over a child or when no listener is set. The
        // position comes from getChildAdapterPosition, which gives RecyclerView.NO_POSITION when
        // the item has no known adapter position.
        if( childView != null && this.listener != null && this.gestureDetector.onTouchEvent(event) )
        {
            this.listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }

        // Returning false means the RecyclerView never takes over the gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }
}
