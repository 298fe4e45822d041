package tv.galderel.vod.components.common;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * The items of a container (a playlist, the favourites...), one row each, with an optional first
 * row that creates a new item. The rows can be filtered by their text.
 */
public abstract class ContainerAdapter<VH extends ContainerAdapter.ItemViewHolder, T> extends RecyclerView.Adapter<VH>
        implements Filterable {

    public interface OnItemClickListener<T> {
        boolean onCreateItemClick();

        boolean onViewItemClick(T item);
    }

    /** A row: its text in android.R.id.text1. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ItemViewHolder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }

    private ArrayList<T> allItems;
    private ArrayList<T> items;
    private boolean editMode;
    private boolean createItem;
    private String createLabel;
    private OnItemClickListener<T> listener;

    protected ContainerAdapter(ArrayList<T> items) {
        setItems(items);
    }

    /** The text a row shows for the item. */
    protected abstract String getText(T item);

    public void setItems(ArrayList<T> items) {
        this.allItems = items;
        this.items = items;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** With enabled, the first row creates a new item and shows label. */
    public void setCreateItem(boolean enabled, String label) {
        createItem = enabled;
        createLabel = label;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size() + (createItem ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final int index = position - (createItem ? 1 : 0);
        holder.text.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        holder.text.setText(index < 0 ? createLabel : getText(items.get(index)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || editMode)
                    return;
                if (index < 0)
                    listener.onCreateItemClick();
                else
                    listener.onViewItemClick(items.get(index));
            }
        });
    }

    /** Keeps the items whose text holds the query, ignoring case; an empty query keeps all. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                ArrayList<T> found = new ArrayList<>();
                for (T item : allItems)
                    if (getText(item).toLowerCase().contains(query.toString().toLowerCase()))
                        found.add(item);
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                items = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    // Editing (MyFavoritesFr): the rows shown are moved and removed; getItems gives them in their new order.

    private ItemTouchHelper itemTouchHelper;

    public boolean isEditMode() {
        return editMode;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /** The helper that the rows' drag handles start their drags with. */
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    protected ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    public void moveItem(int from, int to) {
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
