/*
 * Looks up the shared action-bar views and controls them: the logo and hamburger, the share
 * button, and the live video and live audio buttons. The constructor finds the views, chooses
 * which live-video views to use from the live_audio_icon flag, starts the blinking live icon,
 * applies feature flags and wires both live buttons. Live audio runs through the static
 * MediaPlayer held by HomeActivity. The audio button looks up a data source map, builds the stream
 * URL and plays it, while the video button stops that player and posts an event to open live
 * video. Logo visibility and motion depend on showLogoIcon and the logo_type resource.
 */
package com.alvefen.news.config;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.events.LiveVideoCarouselEvent;
import com.alvefen.news.events.VideoPauseEvent;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseActionBarDecorator implements ActionBarDecoratorIfc {

    private static final String TAG = BaseActionBarDecorator.class.getName();
    /**
     * This class never assigns it, and every use here checks it for null.
     */
    protected View topGradient;
    protected ImageView liveVideoIcon;
    protected LinearLayout liveVideoRoot;
    protected LinearLayout liveAudioRoot;
    protected ImageView hamburger;
    protected ImageView logoImage;
    protected FrameLayout shareImageView;
    protected ImageView titleLogoView;
    protected ImageView liveAudioIcon;

    enum ICON_POSITION {
        OPEN,
        CLOSED
    }

    /**
     * togglePosition moves the logo by the offset when this is OPEN, and back to zero otherwise,
     * including while it is still null; this class never sets it.
     */
    protected ICON_POSITION iconPosition;
    /**
     * Distance taken from Utils.getAnimationOffset and used for every logo shift and shrink below.
     */
    private int iconAnimationOffset;
    private Context context;
    /**
     * Starts from the logo_icon resource and is changed by setShowLogoIcon; while it is false,
     * hide, togglePosition and shrinkLogo leave the logo alone and show keeps it gone.
     */
    private boolean showLogoIcon;

    public BaseActionBarDecorator(Context context, View actionBar) {
        this.context = context;
        iconAnimationOffset = Utils.getAnimationOffset(context);
        hamburger = actionBar.findViewById(R.id.homeImageView);
        logoImage = actionBar.findViewById(R.id.inAppLogo);
        // With live audio on, the live video views come from the combined audio-and-video layout;
        // otherwise they come from the stand-alone live root.
        if(context != null && context.getResources() != null && context.getResources().getBoolean(R.bool.live_audio_icon)){
             liveVideoIcon = actionBar.findViewById(R.id.iv_live_circle);
             liveVideoRoot = actionBar.findViewById(R.id.live_video_icon_root);
        }else{
            liveVideoRoot= actionBar.findViewById(R.id.ll_live_icon_root);
            liveVideoIcon = actionBar.findViewById(R.id.iv_live_circle_no_audio);
        }
        shareImageView = actionBar.findViewById(R.id.shareImageView);
        liveAudioIcon = actionBar.findViewById(R.id.iv_live_audio_icon);
        liveAudioRoot = actionBar.findViewById(R.id.live_audio_icon_root);
        titleLogoView = actionBar.findViewById(R.id.title_logo);
        showLogoIcon = context.getResources().getBoolean(R.bool.logo_icon);

        // Keeps the visible layout in step with the views chosen above: the combined root is shown
        // and the stand-alone root is hidden.
        if(context != null && context.getResources().getBoolean(R.bool.live_audio_icon)){
            LinearLayout audio_and_video_root = actionBar.findViewById(R.id.root_audio_and_video);
            if(audio_and_video_root!=null)audio_and_video_root.setVisibility(View.VISIBLE);

            LinearLayout live_icon_root= actionBar.findViewById(R.id.ll_live_icon_root);
            if(live_icon_root != null)live_icon_root.setVisibility(View.GONE);
        }

        // Runs only after all views and showLogoIcon are set, because both calls read them.
        animateLiveIcon();
        setupFromFeatureFlags();

        liveVideoRoot.setOnClickListener(v -> {
            // Stops live audio before live video opens, so the two never play together.
            if (HomeActivity.mediaPlayer != null && HomeActivity.mediaPlayer.isPlaying()) {
                HomeActivity.mediaPlayer.stop();
            }
            if (HomeActivity.mediaPlayer != null && HomeActivity.mediaPlayer.isPlaying()) {
                liveAudioIcon.setImageResource(R.drawable.ic_audio_play);
                HomeActivity.mediaPlayer.pause();
            }

            // Analytics (Watch Live)
            if (HomeActivity.watchLiveItem != null) {
                NewsEvent event = new NewsEvent() {
                    @Override
                    public HashMap<String, String> getCdValues() {
                        HashMap<String, String> values = new HashMap<>();

                        String interaction = "app_watch-live-button_" + HomeActivity.watchLiveTitle.toString().toLowerCase().replace(" ", "-");
                        values.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), interaction);
                        values.put("&ea", "watch live button: " + HomeActivity.watchLiveTitle.toString().toLowerCase());
                        values.put("&el", "app: watch live button");
                        values.put("&ec", "app: interaction");
                        values.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                        values.put("&cm9", "1");

                        return values;
                    }
                };

                AnalyticsManager.getInstance(context).sendAnalyticEvent(event, true);
            }

            EventBus.getDefault().post(new LiveVideoCarouselEvent(HomeActivity.watchLiveItem, HomeActivity.watchLiveTitle));
        });

        liveAudioRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. When audio is playing it is paused, but the next tap does not
                // resume it; it starts the stream again through playAudioFromSource.
                if(HomeActivity.mediaPlayer!=null && HomeActivity.mediaPlayer.isPlaying()) {
                    getLiveAudioImage().setImageResource(R.drawable.ic_audio_play);
                    HomeActivity.mediaPlayer.pause();
                } else {

                    // Analytics (Listen Live)
                    NewsEvent event = new NewsEvent() {
                        @Override
                        public HashMap<String, String> getCdValues() {
                            HashMap<String, String> values = new HashMap<>();

                            // With a null audioTitle the interaction becomes
                            // "app_listen-live-button_", while string joining puts "null" into the
                            // action text.
                            String interaction = "app_listen-live-button_" + (HomeActivity.audioTitle != null ? HomeActivity.audioTitle.replace(" ", "-") : "");
                            values.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), interaction);
                            values.put("&ea", "listen live button: " + HomeActivity.audioTitle);
                            values.put("&el", "app: listen live button");
                            values.put("&ec", "app: interaction");
                            values.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                            values.put("&cm9", "1");

                            return values;
                        }
                    };

                    AnalyticsManager.getInstance(context).sendAnalyticEvent(event, true);

                    // Looks up the "live_audio" entry in the data source map and plays it.
                    playAudioFromSource("live_audio", liveAudioRoot.getResources().getString(R.string.audio_source_datasource));
                }
            }
        });
    }

    @Override
    public void setShowLogoIcon(Boolean active){
        if (!active){
            hide();
        }

        showLogoIcon = active;

        if (active){
            show();
        }
    }

    /**
     * Shows the audio button only when the flag is on and otherwise leaves it as the layout
     * defines; hides the logo and hamburger when the logo is off.
     */
    protected void setupFromFeatureFlags() {
        if(context.getResources().getBoolean(R.bool.live_audio_icon)) {
            liveAudioRoot.setVisibility(View.VISIBLE);
        }
        if(!showLogoIcon) {
            logoImage.setVisibility(View.GONE);
            hamburger.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
        if(showLogoIcon){
            hamburger.setVisibility(View.GONE);
            logoImage.setImageBitmap(null);
            logoImage.setVisibility(View.INVISIBLE);

        }

        if(topGradient != null){
            topGradient.setVisibility(View.GONE);
        }

    }

    @Override
    public void show() {
        if(showLogoIcon){
            logoImage.setImageResource(R.drawable.station_logo);

            // The hamburger appears only for a SQUARE logo.
            if (context.getResources().getString(R.string.logo_type).equals("SQUARE") && showLogoIcon) {
                if(hamburger!=null) {
                    hamburger.setVisibility(View.VISIBLE);
                }
            }

            logoImage.setVisibility(View.VISIBLE);
        }else {
            logoImage.setVisibility(View.GONE);
        }

        if(topGradient != null){
            topGradient.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showShareIcon() {
        if(shareImageView!=null) {
            shareImageView.setVisibility(View.VISIBLE);
            shareImageView.setClickable(true);
        }

        // For a SQUARE logo that is shown, swaps the hamburger for the share button: the logo is
        // shrunk and made unclickable and the hamburger is hidden. hideShareIcon brings the
        // hamburger back but undoes neither the shrink nor the clickability.
        if (context.getResources().getString(R.string.logo_type).equals("SQUARE") && showLogoIcon) {
            Utils.shrinkLogo(context, logoImage, 0, iconAnimationOffset, 0, 0, 500);
            if(logoImage!=null) {
                logoImage.setClickable(false);
            }

            if(hamburger!=null) {
                hamburger.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hideShareIcon() {
        if(shareImageView!=null) {
            shareImageView.setVisibility(View.GONE);
        }

        if (context.getResources().getString(R.string.logo_type).equals("SQUARE") && showLogoIcon) {
            if(hamburger!=null) {
                hamburger.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void togglePosition() {
        if(showLogoIcon){
            if (iconPosition == ICON_POSITION.OPEN) {

                Utils.animateView(context, logoImage, iconAnimationOffset, 0, 0, 0, 125);
            } else {

                Utils.animateView(context, logoImage, 0, 0, 0, 0, 0);
            }
        }
    }

    @Override
    public void changeForState(ActionBarFragmentState state) {
        // Each of the five listed states shrinks the logo, only PAGER_FRAGMENT also makes share
        // clickable again, and any other state does nothing.
        switch (state) {
            case PAGER_FRAGMENT:
                shrinkLogo();
                shareImageView.setClickable(true);
                break;

            case WEB_FRAGMENT:
                shrinkLogo();
                break;

            case SUBCATEGORY_FRAGMENT:
                shrinkLogo();
                break;

            case VIDEO_FRAGMENT:
                shrinkLogo();
                break;

            case IMAGE_FRAGMENT:
                shrinkLogo();
                break;
        }
    }

    /**
     * Unlike the call in showShareIcon, passes the offset as both of the first two values.
     */
    private void shrinkLogo() {
        if(showLogoIcon){
            Utils.shrinkLogo(context, logoImage, iconAnimationOffset, iconAnimationOffset, 0, 0, 500);
            logoImage.setClickable(false);
        }
    }

    @Override
    public void animateLiveIcon() {
        // Skips when the layout has no live icon or while picture-in-picture is active.
        if (liveVideoIcon == null || NavigationPresenter.isPipActive){
            return;
        }

        // Alpha runs from 1.0 to 0.3 over 700 ms and then back again, forever, so one full blink
        // takes 1400 ms.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.3f);
        anim.setDuration(700); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        liveVideoIcon.startAnimation(anim);

    }

    @Override
    public void stopLiveAnimation() {
        if(liveVideoIcon != null){
            liveVideoIcon.clearAnimation();
        }
    }

    /**
     * The list is fetched on an IO thread and handled on the main thread. onNext keeps the latest
     * map in a one-element array, because an anonymous class can capture only effectively final
     * locals. onCompleted then plays that map's entry, and if no map arrived nothing plays. Errors
     * are dropped with no message.
     */
    public void playAudioFromSource(String sourceKey, String dataSourceName){
        final Map[] dataSourceMap = {null};
        MappingManager.getInstance().getDataSourceMap()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String,DataSourceModel.DataSource>>() {
                    @Override
                    public void onCompleted() {
                        if(dataSourceMap[0] == null){
                            return;
                        }

                            DataSourceModel.DataSource liveAudioSource = ((Map<String,DataSourceModel.DataSource>)dataSourceMap[0]).get(sourceKey);
                            // Base URL and path are joined with nothing between them, so any
                            // separator must come from the data.
                            String audioUrl = liveAudioSource.getBaseUrl() + liveAudioSource.getPath();
                            playAudio(audioUrl);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Map<String,DataSourceModel.DataSource> map) {
                        dataSourceMap[0] = map;
                    }
                });
    }

    /**
     * Posts VideoPauseEvent first so video stops before audio starts, and creates the shared
     * player only on first use.
     */
    public void playAudio(String url){
        EventBus.getDefault().post(new VideoPauseEvent());
        if(HomeActivity.mediaPlayer==null) {
            HomeActivity.mediaPlayer = new MediaPlayer();
        }
        HomeActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // reset returns the player to the idle state that setDataSource requires, including
            // after stopAudio or an earlier stream.
            HomeActivity.mediaPlayer.reset();
            HomeActivity.mediaPlayer.setDataSource(liveAudioRoot.getContext(), Uri.parse(url));
            HomeActivity.mediaPlayer.setOnPreparedListener((player) -> {
                liveAudioIcon.setImageResource(R.drawable.ic_audio_pause);
                HomeActivity.mediaPlayer.start();
            });
            // Prepares off the calling thread; the icon changes to pause and playback starts only
            // when the prepared callback fires. An IOException is only printed.
            HomeActivity.mediaPlayer.prepareAsync();
        } catch(IOException e) {
            System.out.println("Audio stream error");
        }
    }

    @Override
    public void pauseAudio(){
        // Acts only while the player is playing, and sets the icon back to play.
        if(HomeActivity.mediaPlayer!=null && HomeActivity.mediaPlayer.isPlaying()) {
            liveAudioIcon.setImageResource(R.drawable.ic_audio_play);
            HomeActivity.mediaPlayer.pause();
        }
    }

    @Override
    public void stopAudio(){
        // Calls stop whenever a player exists; a later playAudio resets it before use.
        if(HomeActivity.mediaPlayer != null){
            HomeActivity.mediaPlayer.stop();
            liveAudioIcon.setImageResource(R.drawable.ic_audio_play);
        }
    }

    public LinearLayout getLiveAudioButton() {
        return liveAudioRoot;
    }

    @Override
    public ImageView getLiveAudioImage() {
        return liveAudioIcon;
    }

    /**
     * Returns the clickable live video root layout, not the blinking image.
     */
    public LinearLayout getLiveVideoIcon() {
        return liveVideoRoot;
    }

    @Override
    public ImageView getLogoImage() {
        return logoImage;
    }

    @Override
    public FrameLayout getShareImageView() {
        return shareImageView;
    };
}
