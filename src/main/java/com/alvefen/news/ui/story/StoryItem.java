/*
 * Renders one story as HTML in a WebView inside a FlexibleAdapter list and connects that WebView
 * to app-wide EventBus traffic. Binding wraps the stored full text in a generated head and body,
 * adds fonts and colours, patches amp iframes and inline galleries, then loads either the item's
 * url or that HTML. The WebViewClient hands tapped links to subscribers as WebSelection events.
 * When a tapped page starts fetching video, it pauses the VideoManager and posts PAUSE_AUDIO, and
 * it announces page completion two seconds after loading ends. The item registers itself on the
 * bus when a view holder is created and leaves it through unregister or an UnregisterStoryItems
 * event.
 */
package com.alvefen.news.ui.story;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvefen.news.R;
import com.alvefen.news.entities.core.Events;
import com.alvefen.news.events.ControlWebviewEvent;
import com.alvefen.news.events.MMCVideoPlayerClick;
import com.alvefen.news.events.StoryPageLoadedEvent;
import com.alvefen.news.events.UnregisterStoryItems;
import com.alvefen.news.events.VideoEmbedPauseEvent;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.entity.core.WebSelection;
import com.alvefen.news.utils.StoryUtils;
import com.alvefen.news.utils.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoryItem extends AbstractFlexibleItem<StoryViewHolder> {

    private final static String TAG = "StoryItem";

    /**
     * Assigned from the holder on each bind and cleared by unregister after the view is destroyed.
     */
    public WebView webs;
    protected String id;
    protected boolean activated;
    protected int itemType;
    private String fullText;
    private String url;
    private String guid;
    private String domain;

    private boolean hasSetDarkModeColors = false;

    /**
     * Set when a video request is seen after a tap, and nothing here clears it; the pause and
     * player-click handlers reload the page only while it is true.
     */
    private boolean aVideoWasPlayed = false;
    /**
     * Becomes true on the first ACTION_UP after a bind. Until then onLoadResource ignores every
     * resource, so media that loads on its own does not pause the app's player.
     */
    private boolean webViewClicked = false;
    /**
     * Keeps VideoManager.pause from being called for every video resource. A new tap clears it, so
     * the next video request pauses again.
     */
    private boolean videoPaused = false;

    public StoryItem(String fullText, String url, String guid, String domain) {
        // A fresh random id per instance makes equals and hashCode identity-based: two items built
        // from the same text, url, guid and domain are still unequal.
        id = UUID.randomUUID().toString();
        activated = true;
        this.fullText = fullText;
        this.url = url;
        this.guid = guid;
        this.domain = domain;
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof StoryItem) {
            StoryItem inItem = (StoryItem) inObject;
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_item;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, StoryViewHolder holder, int pos, List payloads) {
        bindData(holder);
    }

    @Override
    public StoryViewHolder createViewHolder(View view, FlexibleAdapter adapter) {

        // createViewHolder can run more than once for the same item, and EventBus throws if a
        // subscriber registers twice, so the check keeps this to one registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return new StoryViewHolder(view, adapter);
    }

    /**
     * Only the exact tags "<p>" and "<b>" are rewritten; tags that already carry attributes keep
     * their own style. A null input, as from a null fullText, passes through.
     */
    private String setFont(String content) {
        if (content == null) {
            return null;
        }

        String newContent = content.replace("<p>", "<p style=\"font-family:'Source Sans Pro'\">");
        newContent = newContent.replace("<b>", "<b style=\"font-family:'Source Sans Pro'\">");

        return newContent;
    }

    /**
     * Returns the input unchanged until a bind has set webs, because the screen size and colours
     * need its Context.
     */
    private String modifyHtml(String fullTextValue) {
        if (webs != null) {
            String result = fullTextValue;
            if (fullTextValue != null) {
                // Width is screen pixels over density, minus 40, and height is 0.6 of that width.
                // A 1080-pixel screen at density 2.0 gives 540, so widthPx is 500 and heightPx is
                // 300.
                float density = Utils.getScreenDensity(webs.getContext());
                float screenSize = Utils.getScreenWidth(webs.getContext()) / density;
                int widthPx = (int) (screenSize - 40.0F);
                int heightPx = (int) (widthPx * 0.6);
                boolean isWakelet = fullTextValue.contains("class=\"wakeletEmbed\"");
                boolean isAmp = fullTextValue.contains("ampiframe");
                // Ordinary content gets a full head with fonts, viewport and full-width tables,
                // images and iframes. Amp content also fixes the iframe height. Wakelet content
                // gets no head.
                if (!isAmp && !isWakelet) {
                    result = String.format("<html><head><link href='https://fonts.googleapis.com/css?family=Roboto'><link href='https://fonts.googleapis.com/css?family=Source+Sans+Pro' rel='stylesheet' type='text/css'><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><meta content=\"minimum-scale=1.0, width=device-width, maximum-scale=0.9, user-scalable=no\" name=\"viewport\" /><meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, maximum-scale=1.0\"/><style type=\"text/css\">table {width:100%%;} img {width: 100%%; height: auto;}iframe {background-color: white;width: %1$s !important; }</style></head>", widthPx);
                } else if (!isWakelet) {
                    result = String.format("<html><head><link href = 'https://fonts.googleapis.com/css?family=Roboto'><link href='https://fonts.googleapis.com/css?family=Source+Sans+Pro' rel='stylesheet' type='text/css'><meta content =\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><meta content =\"minimum-scale=1.0, width=device-width, maximum-scale=0.9, user-scalable=no\" name=\"viewport\" /><meta name =\"viewport\" content=\"width=device-width, minimum-scale=1.0, maximum-scale=1.0\"/> <style type =\"text/css\">body { width:100 %%;word - wrap:break -word; height:auto;margin:0;}iframe {background-color: white;width: %1$s !important;height: %2$s}</style ></head > ", widthPx, heightPx);
                } else {
                    // Wakelet embeds get no head
                    result = "";
                }

                String backgroundColor = Utils.convertColorToHex(R.color.main_background, webs.getContext());
                String fontColor = Utils.convertColorToHex(R.color.font_color, webs.getContext());
                String linkColor = Utils.convertColorToHex(R.color.active_color, webs.getContext());

                // Colour attributes are written on the first call after each bind; later calls
                // get a plain body. The %% in the format strings above is needed so that
                // String.format writes a literal percent sign.
                if (!hasSetDarkModeColors) {
                    hasSetDarkModeColors = true;
                    result += "<body link = '" + linkColor + "' bgcolor='" + backgroundColor + "'><font color ='" + fontColor + "'>" + fullTextValue + "</font></body></html>";
                } else {
                    result += "<body>" + fullTextValue + "</body></html>";
                }

                // Give amp iframes a fixed pixel height
                String filter = "<iframe width=\\\"100%\\\" height=\\\"100%\\\" scrolling=\\\"no\\\" frameborder=\\\"0\\\" src=https:.*ampiframe?";
                // Each match has its height="100%" swapped for the pixel height, such as
                // height="300px". A replacement that appendReplacement rejects is skipped by the
                // empty catch, and that match's text is copied later unchanged. The method returns
                // here, so amp content never gets the inline gallery resources below.
                if (result.contains("iframe") && result.contains("ampiframe")) {
                    Pattern p = Pattern.compile(filter);
                    Matcher m = p.matcher(result);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        String s = m.group();
                        try {
                            String new_s = s.replace("height=\"100%\"", "height=\"" + heightPx + "px\"");
                            m.appendReplacement(sb, new_s);
                        } catch (Exception ex) {
                        }
                    }

                    m.appendTail(sb);
                    return sb.toString();
                }
                // Gallery markup gets a script from R.raw.inline_gallery_js inserted before the
                // closing body tag, and its head style block is replaced by the CSS from
                // R.raw.inline_gallery_css.
                if (result.contains("inline-gallery-wrapper")) {
                    try {
                        final InputStream jsIs = webs.getContext().getResources().openRawResource(R.raw.inline_gallery_js);
                        // available() is taken as the full resource length, and one read fills the
                        // buffer. The bytes are decoded with the platform default charset.
                        byte[] jsBuffer = new byte[jsIs.available()];
                        jsIs.read(jsBuffer);
                        String js = new String(jsBuffer);
                        result = result.replace("</body>", js + "</body>\n");
                    } catch (Exception ex) {
                    }

                    try {
                        final InputStream cssIs = webs.getContext().getResources().openRawResource(R.raw.inline_gallery_css);
                        byte[] cssBuffer = new byte[cssIs.available()];
                        cssIs.read(cssBuffer);
                        String css = new String(cssBuffer).replaceAll("<style type=text/css>", "<style type=\"text/css\">");
                        // Keeps the text before the first "<style", then the CSS, then the text
                        // after the first "</style>". Without a closing style tag, as in Wakelet
                        // output, index 1 is out of range and the empty catch leaves result as it
                        // was.
                        result = result.split("<style")[0] + css + result.split("</style>", 2)[1];
                    } catch (Exception ex) {
                    }
                }
            }
            return result;
        }
        return fullTextValue;
    }

    private void bindData(StoryViewHolder holder) {

        webViewClicked = false;
        // Must be cleared before modifyHtml runs, since that call reads and sets the flag to
        // decide whether to write the colour attributes.
        hasSetDarkModeColors = false;
        webs = holder.webView;

        String data = modifyHtml(getFullText());
        data = setFont(data);

        holder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        holder.webView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return false;
        });

        holder.webView.setBackgroundColor(webs.getContext().getResources().getColor(R.color.main_background));

        WebSettings settings = holder.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        StoryUtils.setStoryFontSize(holder.itemView.getContext(), holder.webView);

        webs = holder.webView;

        holder.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lifting finger counts as a tap. Returning false still lets the WebView
                // handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    webViewClicked = true;

                    if (videoPaused == true) {
                        videoPaused = false;
                    }
                }
                return false;
            }
        });

        holder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // Resources loaded before the first tap, such as those of the initial page, are
                // ignored.
                if (!webViewClicked) {
                    return;
                }

                // Direct MP4 files and HLS playlists count as the start of embedded playback. The
                // app's own player is paused once per tap, and other audio is asked to stop
                // through PAUSE_AUDIO.
                if (url.endsWith(".mp4") || url.endsWith(".m3u8")) {
                    if (videoPaused == false) {
                        videoPaused = true;
                        VideoManager.getInstance(view.getContext()).pause();
                    }
                    aVideoWasPlayed = true;
                    EventBus.getDefault().post(Events.PAUSE_AUDIO);
                }
                // YouTube video playback request
                if (url.contains("https://www.youtube.com/get_video_info?")) {
                    if (videoPaused == false) {
                        videoPaused = true;
                        VideoManager.getInstance(view.getContext()).pause();
                    }
                    aVideoWasPlayed = true;
                    EventBus.getDefault().post(Events.PAUSE_AUDIO);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true keeps every navigation out of the WebView, and the link goes to
                // subscribers as a WebSelection. For Twitter links every caret is stripped first,
                // so "a^b" becomes "ab".
                String processedURL = url;
                if (processedURL.contains("twitter")) {

                    processedURL = processedURL.replaceAll("[\\^]", "");
                    EventBus.getDefault().post(new WebSelection(processedURL, "", ""));
                } else {
                    EventBus.getDefault().post(new WebSelection(url, "", ""));
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Post StoryPageLoadedEvent after a delay on a background thread
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // The sleep runs off the main thread, and the event is posted from this
                        // worker thread, so subscribers without a MAIN thread mode receive it
                        // there.
                        SystemClock.sleep(2000L);

                        EventBus.getDefault().post(new StoryPageLoadedEvent(guid));
                    }
                };

                thread.start();
            }
        });
        // load the url if set, else the full text

        if (url != null) {
            // With a url set, the page loads from the network and the HTML built above is not
            // shown.
            holder.webView.loadUrl(url);
        } else {
            // domain is the base URL, so relative links and images in the full text resolve
            // against it.
            holder.webView.loadDataWithBaseURL(domain, data, "text/html", "UTF-8", null);
        }
    }

    @Subscribe
    public void onEvent(MMCVideoPlayerClick event) {
        // Reloading discards whatever the embedded page was playing, so a click at position 0
        // triggers it only after this item started a video.
        if (event.getPosition() == 0) {
            if (aVideoWasPlayed) {
                webs.reload();
            }
        }
    }

    @Subscribe
    public void onEvent(VideoEmbedPauseEvent message) {
        // Same reload rule as for player clicks: nothing happens unless a video was seen after a
        // tap.
        if (aVideoWasPlayed) {
            webs.reload();
        }
    }

    @Subscribe
    public void onEvent(UnregisterStoryItems event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(ControlWebviewEvent event) {

        if (webs != null) {

            // Action 0 resumes the WebView and its timers. Action 1 pauses them only when the
            // event is flagged isNativoAd, and any other action is ignored. pauseTimers and
            // resumeTimers act on every WebView in the process, not just this one.
            if (event.getControlAction() == 0) {

                webs.onResume();
                webs.resumeTimers();

            } else if (event.getControlAction() == 1) {

                if (event.isNativoAd()) {
                    webs.onPause();
                    webs.pauseTimers();
                }
            }
        }
    }

    /**
     * Destroys the WebView first and then leaves the bus; a later bind takes a new WebView from
     * the holder.
     */
    public void unregister() {

        if (webs != null) {
            webs.destroy();
            webs = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public WebView GetWebView() {
        return webs;
    }

    public String getFullText() {
        return fullText;
    }

    public int getItemType() {
        return itemType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
