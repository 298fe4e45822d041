/*
 * Shows favourites through ContainerAdapter, which supplies each row's text through getText and
 * holds the edit mode. Rows come from tmpl_container_row, whose drag handle is visible only in
 * edit mode. Touching the handle starts a drag on the ItemTouchHelper the base adapter returns, so
 * rows can be reordered even though ContainerDragHelper turns long-press drag off.
 */
package tv.galderel.vod.components.rvMyLibrary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.data.models.api.Asset;

/** The user's favourites, one row each with its title; in edit mode a row's handle drags it. */
public class MyFavoritesAdapter extends ContainerAdapter<ContainerAdapter.ItemViewHolder, Asset> {

    public MyFavoritesAdapter(ArrayList<Asset> favorites) {
        super(favorites);
    }

    @Override
    protected String getText(Asset asset) {
        return asset.title;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tmpl_container_row, parent, false));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        View handle = holder.itemView.findViewById(R.id.dragHandle);
        handle.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starts the drag only on the first touch-down, and only once an ItemTouchHelper
                // is attached; otherwise the touch starts nothing.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getItemTouchHelper() != null)
                    getItemTouchHelper().startDrag(holder);
                // Returns false, so the touch is not consumed and other handlers still receive it.
                return false;
            }
        });
    }
}
