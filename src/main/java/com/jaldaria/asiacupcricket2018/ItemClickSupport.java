package com.jaldaria.asiacupcricket2018;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Passes item clicks of a RecyclerView to one ItemClickListener. There is one instance per
 * RecyclerView, kept as its tag under R.id.item_click_support.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    // Implement the interface view.OnClickListener callback

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // itemClickListener is read at click time, so a replaced listener takes effect for
            // views that are already wired.
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    // Implement the interface view.OnLongClickListener callback
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }

            return false;
        }
    };

    // Implement the interface RecyclerView.OnChildAttachStateChangeListener callback
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Listeners are set only if they already exist when a view passes through here;
            // setOnItemClickListener wires the views that are attached already.
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    /**
     * Private constructor. Sets this ItemClickSupport object as a tag of the given RecyclerView
     * and registers its
     * {@link android.support.v7.widget.RecyclerView.OnChildAttachStateChangeListener} on it
     *
     * @param recyclerView the RecyclerView
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag lets from() find this instance again.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Return non-null ItemClickSupport instance associate with RecyclerView
     *
     * @param view view of RecyclerView
     * @return instance of ItemClickSupport
     */
    public static ItemClickSupport from(RecyclerView view) {
        // Reuses the tagged instance, so repeated calls do not register attachListener a second
        // time.
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return itemClickSupport == null ? new ItemClickSupport(view) : itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(ItemClickListener listener) {
        // Replaces any earlier listener and returns this for chaining.
        this.itemClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            attachListener.onChildViewAttachedToWindow(recyclerView.getChildAt(i));
        }
        return this;
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }
}
