/*
 * Builds its controls in the constructor: a bottom bar with two buttons, a hidden centred error
 * label, and a listener on the player. State changes are posted to the main looper as
 * PlayerStateNotifier tasks. handlePlayerState refills the track lists when the stream opens and
 * shows the label on error. Each button opens a popup over the lists it was given. The fields are
 * package-private, so the same-package helper classes built with this view can reach them.
 */
package com.cytevan.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavex.hss.PlayerState;
import com.cytavex.player.LgyTrack;
import com.cytevan.ads.AdsPlayerLegacy;
import com.cytevan.ads.IAdsPlayer;
import com.cytevan.ads.IAdsPlayerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controls over an AdsPlayerLegacy: an audio and a subtitles button (each lists the stream's tracks
 * in a popup, a tap selects one) and a label for playback errors.
 */
public class AdsPlayerLegacyView extends FrameLayout {

	final AdsPlayerLegacy player;
	final ViewGroup container;
	/**
	 * The overlay now shown, or null; showTracks removes it before adding a new one, so popups
	 * replace each other rather than stack.
	 */
	View popupView;
	final View subtitlesButton;
	final View audioButton;
	/**
	 * The buttons hold these same list objects, so handlePlayerState clears and refills them in
	 * place instead of assigning new lists.
	 */
	final List<LgyTrack> subtitleTracks = new ArrayList<LgyTrack>();
	final List<LgyTrack> audioTracks = new ArrayList<LgyTrack>();
	private final TextView errorLabel;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AdsPlayerLegacyView(Context context, AdsPlayerLegacy player) {
		super(context);
		this.player = player;
		this.container = this;
		LinearLayout bar = new LinearLayout(context);
		// The click reads the list when tapped, so tracks found after construction still appear.
		audioButton = addButton(bar, "Audio", audioTracks, new AudioItemClickListener(this));
		subtitlesButton = addButton(bar, "Subtitles", subtitleTracks, new SubtitleItemClickListener(this));
		addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		errorLabel = new TextView(context);
		errorLabel.setTextColor(Color.WHITE);
		// Stays hidden until handlePlayerState sees ERROR.
		errorLabel.setVisibility(INVISIBLE);
		addView(errorLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		player.addAdsListener(new IAdsPlayerListener() {
			public void onPlayerEvent(IAdsPlayer p, int event, Map<String, Object> data) {
			}

			public void onTimeUpdate(IAdsPlayer p, long position, long total) {
			}

			public void onStateChanged(IAdsPlayer p, PlayerState newState, long value, String extra) {
				// Posting hands the state to the main looper, so view work runs on the UI thread
				// whichever thread delivers the state.
				mainHandler.post(new PlayerStateNotifier(AdsPlayerLegacyView.this, newState));
			}

			public void onSpeedChanged(IAdsPlayer p, double newSpeed) {
			}
		});
		// Runs once at once, while both track lists are still empty.
		new LayoutRefreshTask(this).run();
	}

	private View addButton(LinearLayout bar, String text, final List<LgyTrack> tracks,
			final AdapterView.OnItemClickListener onPick) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTracks(tracks, onPick);
			}
		});
		bar.addView(button);
		return button;
	}

	/** A list of the tracks over a dimmed overlay; the row id is the track's index. */
	private void showTracks(final List<LgyTrack> tracks, AdapterView.OnItemClickListener onPick) {
		if (popupView != null) {
			container.removeView(popupView);
		}
		List<String> names = new ArrayList<String>();
		for (LgyTrack t : tracks) {
			// A track with no language shows its index instead, such as "2" for index 2.
			names.add(t.language != null ? t.language : String.valueOf(t.index));
		}
		ListView list = new ListView(getContext());
		list.setBackgroundColor(Color.DKGRAY);
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names) {
			@Override
			public long getItemId(int position) {
				// The row id is the track's index, not the row position: with tracks of index 3
				// and 5, tapping the second row gives position 1 and id 5.
				return tracks.get(position).index;
			}
		});
		list.setOnItemClickListener(onPick);
		Button close = new Button(getContext());
		close.setText("X");
		close.setOnClickListener(new DismissPopupClickListener(this));
		LinearLayout popup = new LinearLayout(getContext());
		popup.setOrientation(LinearLayout.VERTICAL);
		popup.addView(close);
		popup.addView(list);
		FrameLayout overlay = new FrameLayout(getContext());
		// Half-transparent black (alpha 0x80) dims the view behind the popup.
		overlay.setBackgroundColor(0x80000000);
		// A tap on the dimmed area outside the popup goes to this listener.
		overlay.setOnClickListener(new DismissOverlayClickListener(this));
		overlay.addView(popup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		popupView = overlay;
		container.addView(overlay);
	}

	void setControlVisibility(View control, int visibility) {
		control.setVisibility(visibility);
	}

	/** OPEN lists the stream's tracks; ERROR shows the label. */
	void handlePlayerState(PlayerState state) {
		if (state == PlayerState.OPEN) {
			// Clearing first keeps a second OPEN from listing each track twice.
			audioTracks.clear();
			subtitleTracks.clear();
			// Tracks of any other type are skipped.
			for (LgyTrack t : player.getTracks()) {
				if (t.type == LgyTrack.TrackType.TYPE_AUDIO) {
					audioTracks.add(t);
				} else if (t.type == LgyTrack.TrackType.TYPE_SUBTITLE) {
					subtitleTracks.add(t);
				}
			}
			// Posted rather than run directly, so the refresh runs after the current message.
			mainHandler.post(new LayoutRefreshTask(this));
		} else if (state == PlayerState.ERROR) {
			// Only the state reaches this method, so the label always reads the same fixed text.
			mainHandler.post(new SetTextVisibleTask(this, errorLabel, "Playback error"));
		}
	}
}
