/*
 * Base RecyclerView adapter that adds item click, item long-click and per-child-id click
 * listeners, plus a view holder that inflates its own layout. onBindViewHolder wires the listeners
 * onto the holder's views on every bind and then calls the holder's bind(position). The holder
 * itself is the only View listener and sends each event on by comparing the view with itemView or
 * by looking up the child's id. When the adapter is attached to a RecyclerView that has no layout
 * manager, it installs the one from createLayoutManager, and it keeps the RecyclerView for
 * inflation and for the listener calls.
 */
package app.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 *    desc   : RecyclerView 适配器基类：条目点击、长按、子控件点击，以及 ViewHolder 的布局加载
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter<?>.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final Context context;
    /** The RecyclerView this adapter is attached to; passed on to the listeners. */
    private RecyclerView recyclerView;
    /**
     * Called by the holder's onClick and onLongClick with the attached RecyclerView, which is null
     * after detach.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private final SparseArray<OnChildClickListener> childClickListeners = new SparseArray<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Listeners are wired on each bind, so one set after holders were created still reaches
        // them the next time they bind.
        holder.bindListeners();
        holder.bind(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // An existing layout manager is kept, and a null result from createLayoutManager leaves
        // the RecyclerView without one.
        if (recyclerView.getLayoutManager() == null) {
            RecyclerView.LayoutManager manager = createLayoutManager(context);
            if (manager != null) recyclerView.setLayoutManager(manager);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // After detach, listeners receive a null RecyclerView and new holders inflate against a
        // fresh FrameLayout.
        this.recyclerView = null;
    }

    /** The layout manager set on a RecyclerView that has none when this adapter is attached. */
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(@StringRes int id) {
        return context.getString(id);
    }

    public String formatString(@StringRes int id, Object... args) {
        return context.getString(id, args);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /** Clicks on the view with this id inside any item go to the listener. */
    public void setOnChildClickListener(@IdRes int id, OnChildClickListener listener) {
        // Keyed by view id, so a second listener for the same id replaces the first.
        childClickListeners.put(id, listener);
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public BaseViewHolder(@LayoutRes int id) {
            // Inflates against the attached RecyclerView with attachToRoot false, so the root gets
            // layout params suited to it; before attachment a new FrameLayout is the parent.
            this(LayoutInflater.from(BaseRecyclerAdapter.this.getContext()).inflate(id,
                    BaseRecyclerAdapter.this.recyclerView != null
                            ? BaseRecyclerAdapter.this.recyclerView
                            : new FrameLayout(BaseRecyclerAdapter.this.getContext()), false));
        }

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        void bindListeners() {
            // A listener cleared later leaves the View listener in place, and onClick and
            // onLongClick then check for null.
            if (itemClickListener != null) itemView.setOnClickListener(this);
            if (itemLongClickListener != null) itemView.setOnLongClickListener(this);
            // For each registered id, the holder becomes the click listener of the matching child;
            // ids missing from this layout are skipped.
            for (int i = 0; i < childClickListeners.size(); i++) {
                View child = findViewById(childClickListeners.keyAt(i));
                if (child != null) child.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            // NO_POSITION means the holder has no current layout position, so the tap is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            if (view == itemView) {
                if (itemClickListener != null) itemClickListener.onItemClick(recyclerView, view, position);
                return;
            }
            // Child clicks are found by view id, so two children that share an id reach the same
            // listener.
            OnChildClickListener listener = childClickListeners.get(view.getId());
            if (listener != null) listener.onChildClick(recyclerView, view, position);
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getLayoutPosition();
            // Returning false leaves the long press unconsumed, so the normal click handling still
            // applies.
            if (position == RecyclerView.NO_POSITION || itemLongClickListener == null) return false;
            return itemLongClickListener.onItemLongClick(recyclerView, view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }
}
