/*
 * Binds a list of avatars to rows inflated from tmpl_avatar_item. Each bind sets the name, starts
 * the image load from the avatar's url and attaches a click listener that holds that avatar. The
 * list passed in is kept as given, not copied, so the caller's changes show only after the adapter
 * is notified.
 */
package tv.galderel.vod.components.rvAvatars;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.data.models.api.Avatar;
import tv.galderel.vod.utilities.ImageLoader;

/** The avatars to choose from, one row each with the image and the name; a tap hands the avatar to the listener. */
public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * This adapter ignores the returned boolean.
         */
        boolean onItemClick(Avatar item);
    }

    private final Context context;
    private final ArrayList<Avatar> avatars;
    private final OnItemClickListener listener;

    public AvatarAdapter(Context context, ArrayList<Avatar> avatars, OnItemClickListener listener) {
        this.context = context;
        this.avatars = avatars;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tmpl_avatar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Avatar avatar = avatars.get(position);
        holder.name.setText(avatar.name);
        ImageLoader.load(holder.image, avatar.url);
        // A new listener is set on each bind, so a recycled row reports the avatar it now shows,
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(avatar);
            }
        });
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    /**
     * Looks up the image and name views once per row, so binds reuse them instead of searching the
     * view again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imgAvatar);
            name = view.findViewById(R.id.txtAvatarName);
        }
    }
}
