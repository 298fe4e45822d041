/*
 * Feeds a pager with one page per season asset: getCount is the size of the seasons list, and
 * getItem builds the page for a position from that season's childs.
 */
package tv.galderel.vod.components.rvSeason;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.asset.SeasonEpisodesTabFr;

/** The pages of a show's seasons, in tab order: each lists its season's episodes. */
public class SeasonPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Asset> seasons;

    public SeasonPagerAdapter(FragmentManager fragmentManager, ArrayList<Asset> seasons) {
        super(fragmentManager);
        this.seasons = seasons;
    }

    @Override
    public Fragment getItem(int position) {
        // Called when the pager needs a page; FragmentStatePagerAdapter can destroy pages and ask
        // again, so a new fragment is built on each call.
        return SeasonEpisodesTabFr.newInstance(seasons.get(position).childs);
    }

    @Override
    public int getCount() {
        return seasons.size();
    }
}
