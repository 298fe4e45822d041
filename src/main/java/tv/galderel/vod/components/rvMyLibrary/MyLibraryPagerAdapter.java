package tv.galderel.vod.components.rvMyLibrary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tv.galderel.vod.fragments.menu.myAccount.myLibrary.MyFavoritesFr;
import tv.galderel.vod.fragments.menu.myAccount.myLibrary.MyPlaylistsFr;

/** The pages of My Library in the order of its tabs: the playlists, then the favourites. */
public class MyLibraryPagerAdapter extends FragmentPagerAdapter {

    public MyLibraryPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? MyPlaylistsFr.newInstance() : MyFavoritesFr.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
