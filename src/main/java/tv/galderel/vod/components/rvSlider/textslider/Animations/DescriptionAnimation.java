package tv.galderel.vod.components.rvSlider.textslider.Animations;

/** Slides each page's text (its description_layout) in when the page is shown. */
public class DescriptionAnimation extends com.daimajia.slider.library.Animations.DescriptionAnimation {
}
