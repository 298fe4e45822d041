package tv.galderel.vod.components.rvParentalLevels;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Rating;

/** The parental rating levels, one row each with its code; a tap hands the rating to the listener. */
public class ParentalLevelAdapter extends NameListAdapter<Rating> {

    public interface OnItemClickListener extends ItemClickListener<Rating> {
    }

    public ParentalLevelAdapter(Context context, ArrayList<Rating> ratings, OnItemClickListener listener) {
        super(context, ratings, listener);
    }

    @Override
    protected String getName(Rating item) {
        return item.code;
    }
}
