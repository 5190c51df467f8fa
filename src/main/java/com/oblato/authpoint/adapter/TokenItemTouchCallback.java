/*
 * Drives drag reordering of the token list through ItemTouchHelper. After a long press, rows are
 * dragged up or down, and each step is reported to an ItemMoveListener with adapter positions.
 * Rows implementing DragStateListener are told when they are picked up and dropped. Swipe flags
 * are 0, so no row is swiped even though swiping is enabled.
 */
package com.oblato.authpoint.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TokenItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public TokenItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Any non-idle state counts as pick-up; the drop is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof DragStateListener) {
                DragStateListener item = (DragStateListener) viewHolder;
                item.onDeactivated();
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragStateListener) {
            DragStateListener item = (DragStateListener) viewHolder;
            item.onActivated();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returns false, so ItemTouchHelper does not call onMoved. The listener must update its
        // data and notify the adapter itself, as TokenListAdapter does.
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
