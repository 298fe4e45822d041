/*
 * Binds each AssetDownloadItem to a two-line platform row, with the title on the first line and
 * the download status on the second. The status is not stored in the item: each bind looks it up
 * for the logged-in user through DeodServiceClient's service. Calling refreshProgress rebinds
 * every row, so the shown percentages follow the download. Taps go to the listener given at
 * construction.
 */
package tv.galderel.vod.components.rvPoster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;

import java.util.ArrayList;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.models.download.AssetDownloadItem;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * The assets with downloads, each with its title and the state of its download: the percent while
 * it runs, else downloaded, failed or scheduled. A tap hands the item to the listener.
 */
public class DownloadedVerticalPosterGridAdapter extends RecyclerView.Adapter<DownloadedVerticalPosterGridAdapter.ViewHolder> {

    public interface OnItemClickListener {
        boolean onItemClick(AssetDownloadItem item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView status;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            status = view.findViewById(android.R.id.text2);
            // Colors are set once per holder here and not on bind, so a reused holder keeps the
            // colors it was created with.
            title.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
            status.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        }
    }

    private final Context context;
    private final ArrayList<AssetDownloadItem> items;
    private final OnItemClickListener listener;

    public DownloadedVerticalPosterGridAdapter(Context context, ArrayList<AssetDownloadItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** Shows the downloads' progress again. */
    public void refreshProgress() {
        // Marks every row as changed so onBindViewHolder runs again and reads the current download
        // state; with an empty list the range is empty and nothing rebinds.
        notifyItemRangeChanged(0, items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AssetDownloadItem item = items.get(position);
        final DataStore dataStore = DataStore.getInstance();
        // An asset without a title shows its name instead.
        holder.title.setText(item.asset.title != null ? item.asset.title : item.asset.name);
        final HSSDownload download = DeodServiceClient.getInstance().getService().findDownload(AuthMgr.getUserId(), item.asset.id);
        // The order of the checks matters: no download counts as scheduled, and an error is
        // checked before DONE, so a failed download shows as failed whatever its state. The
        // percent is cast to int, which drops the fraction, e.g. 42.9 shows as "42%".
        if (download == null)
            holder.status.setText(dataStore.translateString("_Scheduled_Download_"));
        else if (download.getError() != null)
            holder.status.setText(dataStore.translateString("_Failed_Download_"));
        else if (download.getState() == HSSDownloadState.DONE)
            holder.status.setText(dataStore.translateString("_Downloaded_"));
        else
            holder.status.setText(dataStore.translateString("_Downloading_") + " " + (int) download.getPercentComplete() + "%");
        // The click listener is set again on each bind, so a recycled row hands over the item it
        // now shows. The listener must not be null, and its boolean result is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
