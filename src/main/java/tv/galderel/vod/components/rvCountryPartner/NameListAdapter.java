package tv.galderel.vod.components.rvCountryPartner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.galderel.vod.uiconfig.UIConfigMgr;

/** A list of named items, one plain text row each: the rows of the country, partner, setup, account and asset lists. */
public abstract class NameListAdapter<T> extends RecyclerView.Adapter<NameListAdapter.ViewHolder> {

    /** Hears a tap on a row; each list's OnItemClickListener is this one for its item type. */
    public interface ItemClickListener<T> {
        boolean onItemClick(T item);
    }

    private final Context context;
    protected final List<T> items;
    private final ItemClickListener<T> listener;

    protected NameListAdapter(Context context, List<T> items) {
        this(context, items, null);
    }

    protected NameListAdapter(Context context, List<T> items, ItemClickListener<T> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The text of the item's row. */
    protected abstract String getName(T item);

    /** Shows the item's name; a tap hands the item to the listener, if there is one. */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T item = items.get(position);
        holder.name.setText(getName(item));
        if (listener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
            name.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        }
    }
}
