package tv.galderel.vod.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of every screen. ScreenMgr adds screens with their class name as tag; the hooks below are
 * overridden by the screens that need them.
 */
public class BaseFragment extends Fragment {

    /**
     * Called by newInstance() before the fragment is returned: gives it an arguments Bundle that
     * callers may fill or replace.
     */
    public void initialize() {
        setArguments(new Bundle());
    }

    /** Builds the content; each screen calls it at the end of onViewCreated. */
    public void constructLayout() {
    }

    /** Lays the screen out for the current orientation; called after a configuration change. */
    public void adjustLayout() {
    }

    /** Builds the view again from what DataStore holds now, as after a change made on a screen above it. */
    public void refresh() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    /** Gives the screen's view the focus, so that keys go to it rather than to the screen below. */
    public void setFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }
}
