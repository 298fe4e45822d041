/*
 * Adapts the user's recording assets for a RecyclerView through ContainerAdapter: the constructor
 * hands the list to the base class, getText returns each asset's title, and onCreateViewHolder
 * builds a platform single-line row.
 */
package tv.galderel.vod.components.rvMyLibrary;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.data.models.api.Asset;

/** The user's recordings, one row each with its title. */
public class MyRecordingsAdapter extends ContainerAdapter<ContainerAdapter.ItemViewHolder, Asset> {

    public MyRecordingsAdapter(ArrayList<Asset> recordings) {
        super(recordings);
    }

    @Override
    protected String getText(Asset recording) {
        return recording.title;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself later.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }
}
