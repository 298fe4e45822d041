/*
 * Welcome screen that plays a looping, muted background video from the app assets behind a
 * rotating slider of welcome messages. onViewCreated fills the slider from DataStore, sets the
 * design size, registers this fragment as the TextureView's surface listener and sizes the
 * texture. The player is created only once the texture's surface becomes available, and
 * adjustLayout resizes the texture again when the layout changes. The player is released either
 * when the surface texture is destroyed or when the fragment detaches, and mediaPlayer is nulled
 * each time so the second release is skipped.
 */
package tv.galderel.vod.fragments.splash;

import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvSlider.textslider.Animations.DescriptionAnimation;
import tv.galderel.vod.components.rvSlider.textslider.SliderLayout;
import tv.galderel.vod.components.rvSlider.textslider.SliderTypes.BaseSliderView;
import tv.galderel.vod.components.rvSlider.textslider.SliderTypes.TextSliderView;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.TextSliderItem;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class WelcomeFr extends BaseFragment implements TextureView.SurfaceTextureListener {

    private static final String TAG = WelcomeFr.class.getSimpleName();
    DataStore dataStore;
    /**
     * The design ratio used to size the video. These fields start at zero, so setDesignSize must
     * run before updateTextureLayout divides by designHeight.
     */
    private float designHeight, designWidth;

    private void setDesignSize() {
        designHeight = 720f;
        designWidth = 1280f;
    }

    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;

    public static WelcomeFr newInstance() {
        return new WelcomeFr();
    }

    // Sizes the background video to fill the screen, centering it and cropping the overflow.
    private void updateTextureLayout() {
        // In portrait the width is scaled from the screen height at the design
        // ratio 1280/720. For example, a height of 1080 gives a width of 1920. With a screen width
        // of 1600, the left margin is -(1920 - 1600) / 2 = -160.
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            final int width = (int) (((float) DisplayMgr.getInstance().getScreenHeight() / designHeight) * designWidth);
            final int height = DisplayMgr.getInstance().getScreenHeight();

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            final int margin = ((width - DisplayMgr.getInstance().getScreenWidth()) / 2) * -1;
            params.setMargins(margin, 0, 0, 0);

            textureView.setLayoutParams(params);

        } else {
            // In landscape the texture is a square as wide as the screen, shifted up by half its
            // excess over the screen height. For example, a 1920 by 1080 screen gives a 1920 by
            // 1920 view with a top margin of -420.
            final int width = DisplayMgr.getInstance().getScreenWidth();
            final int height = width;
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            final int margin = ((width - DisplayMgr.getInstance().getScreenHeight()) / 2) * -1;
            params.setMargins(0, margin, 0, 0);

            textureView.setLayoutParams(params);
        }
    }

    @Override
    public void constructLayout() {
        Log.d(TAG, "constructLayout");
    }

    @Override
    public void adjustLayout() {
        Log.d(TAG, "updateLayout");

        updateTextureLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        final View layout = inflater.inflate(R.layout.layout_welcome, container, false);
        Helper.setupRootView(layout);

        return layout;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();

        // This releases the player if the surface callback has not already done so. Nulling it
        // keeps a later callback from touching a released player.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // This wraps the texture in a Surface for the player, and it is released again in
        // onSurfaceTextureDestroyed.
        videoSurface = new Surface(surface);
        try {
            // The start offset and length passed below locate the video inside the asset file, so
            // the descriptor is closed once the data source is set.
            final AssetFileDescriptor afd = getActivity().getAssets().openFd("defenders.m4v");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setLooping(true);
            // A volume of zero on both channels mutes the video.
            mediaPlayer.setVolume(0, 0);
            // prepareAsync returns at once, and the listener registered next starts playback when
            // preparation finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IllegalArgumentException exc) {
            // Failures are only logged, leaving the screen without background video.
            Log.d(TAG, exc.getMessage());
        } catch (SecurityException exc) {
            Log.d(TAG, exc.getMessage());
        } catch (IllegalStateException exc) {
            Log.d(TAG, exc.getMessage());
        } catch (IOException exc) {
            Log.d(TAG, exc.getMessage());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player and its surface go with the texture; a new texture starts a new player.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoSurface.release();
        // Returning true lets the TextureView release the SurfaceTexture itself, and no rendering
        // is expected on it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        final RelativeLayout rlSliderContainer = (RelativeLayout) view.findViewById(R.id.rlSliderContainer);
        final SliderLayout sliderShow = (SliderLayout) rlSliderContainer.findViewById(R.id.slider);

        // Each welcome message becomes one text slide, in the order DataStore returns them; an
        // empty list leaves the slider with no slides.
        for (DisplayMgr.WelcomeMsg wm : dataStore.getWelcomeMessages()) {
            String title = wm.title;
            String message = wm.message;

            BaseSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView.setItem(new TextSliderItem(title, message));
            textSliderView.setBundle(new Bundle());
            sliderShow.addSlider(textSliderView);
        }

        sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderShow.setCustomAnimation(new DescriptionAnimation());
        // Each slide is shown for 4000 ms before the slider moves on.
        sliderShow.setDuration(4000);

        setDesignSize();

        textureView = (TextureView) view.findViewById(R.id.textureView);
        // The listener is registered here, but the player only starts when
        // onSurfaceTextureAvailable fires for this texture.
        textureView.setSurfaceTextureListener(this);

        // The texture is sized now, before its surface exists, so the video appears at the cropped
        // full-screen size from its first frame.
        updateTextureLayout();

        constructLayout();
    }
}
