/*
 * Binds lead stories to the pages of an infinite pager. Each getView call fills one new or reused
 * page with an item's title, picture, play button and breaking news tag, then sets a click that
 * routes the item by its class, videos and text. Pictures load through Picasso: the first image is
 * tried before the first video's image, and the placeholder is the fallback. A click first pops
 * the back stack, then posts an EventBus event or opens a deep link through SplashActivity;
 * extractLinks finds the deep link candidates in an item's full text.
 */
package com.alvefen.news.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.events.DeepLinkToVideoList;
import com.alvefen.news.manager.DarkModeManager;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.ui.pager.InfinitePagerAdapter;
import com.alvefen.news.ui.splash.SplashActivity;
import com.alvefen.news.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class LeadStoryAdapter extends InfinitePagerAdapter
{
    /**
     * The caller's list, kept by reference; getView reads it by position, and getItemCount returns
     * its size, or 0 while it is null.
     */
    private LinkedList<CoreItem> items;
    private Context mContext;
    /**
     * When true, every page shows the breaking news tag and, once its picture settles, the
     * gradient overlay.
     */
    private boolean isBreakingNews;


    public LeadStoryAdapter( LinkedList<CoreItem> lessItems, boolean isBreakingNews)
    {
        items = lessItems;
        // The context comes from the application-wide static, not from the caller; all inflation,
        // resource lookups and deep links here use it.
        mContext = CMGApplication.context;
        this.isBreakingNews = isBreakingNews;
    }


    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
        final LayoutInflater inflater = LayoutInflater.from( mContext );
        // Inflates only when the pager has no page to reuse; a reused page arrives with whatever
        // state its last bind left on it.
        if( convertView == null )
            convertView = inflater.inflate(R.layout.lead_story_item_layout, parent, false);;
        ImageView leadImage = (ImageView) convertView.findViewById(R.id.iv_lead_image);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_lead_story_text);
        RelativeLayout rlBreakingNews = (RelativeLayout) convertView.findViewById(R.id.rl_breaking_news_tag);
        View playButton = convertView.findViewById(R.id.play_image);
        View rl_subroot = convertView.findViewById(R.id.rl_subroot);
        ImageView roundedCorners = (ImageView) convertView.findViewById(R.id.v_bn_rounded_corners);
        View bnGradient = convertView.findViewById(R.id.v_bn_gradient);

        // With a single story, the title gets side margins from bn_home_text_margin_side and a 4
        // dp bottom margin; with more stories the layout's own margins stay.
        if(items.size() == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            int margin = (int)CMGApplication.context.getResources().getDimension(R.dimen.bn_home_text_margin_side);
            layoutParams.setMargins(margin,0,margin, Utils.getDp(CMGApplication.context,4));
            tvTitle.setLayoutParams(layoutParams);
        }
        // Tints the corner image by multiplying: a fixed red in dark mode, the main_background
        // color otherwise.
        if(DarkModeManager.INSTANCE.isDarkMode(mContext)) {
            roundedCorners.setColorFilter(Color.rgb(255, 0, 0), PorterDuff.Mode.MULTIPLY);
        } else {
            roundedCorners.setColorFilter(mContext.getResources().getColor(R.color.main_background), PorterDuff.Mode.MULTIPLY);
        }
        if(isBreakingNews) {
            rlBreakingNews.setVisibility(View.VISIBLE);
        } else {
            rlBreakingNews.setVisibility(View.GONE);
        }
        // The title is parsed as HTML so markup in the feed renders styled; a null item leaves a
        // reused page's old title in place.
        if(items.get(position) !=null) {
            tvTitle.setText(Html.fromHtml(items.get(position).getTitle()));
        }
        String imageUrl = "";
        // Image priority: the item's first image, otherwise the first video's image. The video
        // branch checks getVideos() for null, like the image branch.
        if((items.get(position) != null) && (items.get(position).getImages() != null) && (items.get(position).getImages().size() > 0)) {
            imageUrl = items.get(position).getImages().get(0).getUrl();
        } else if ((items.get(position) !=null) && (items.get(position).getVideos() != null) && (items.get(position).getVideos().size() >0)
                && items.get(position).getVideos().get(0).getImage() != null ) {
            imageUrl = items.get(position).getVideos().get(0).getImage().getUrl();
        }
        // The play button depends only on whether the item has at least one video, even when the
        // picture came from its images.
        if((items.get(position) != null) && (items.get(position).getVideos() != null) && (items.get(position).getVideos().size() > 0)) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
        // Only a non-empty URL goes to Picasso; fit() and centerCrop() scale the picture to the
        // ImageView's measured size, and the placeholder shows while it loads.
        if(!imageUrl.equals("") && !imageUrl.isEmpty()) {
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.bn_placeholder)
                    .fit()
                    .centerCrop()
                    .into(leadImage, new Callback() {
                        // Success and failure both reveal the gradient for breaking news; on
                        // failure the placeholder is also set again explicitly.
                        @Override
                        public void onSuccess() {
                            if(isBreakingNews) {
                                bnGradient.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            leadImage.setImageResource(R.drawable.bn_placeholder);
                            if(isBreakingNews) {
                                bnGradient.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            // With no URL, the placeholder shows at once and the page is treated like a finished
            // load.
            leadImage.setImageResource(R.drawable.bn_placeholder);
            if(isBreakingNews) {
                bnGradient.setVisibility(View.VISIBLE);
            }

        }
        // Snapshots the list into an array at bind time; the click handler reads mItems[position],
        // so it sees the items as they were when this page was bound.
        final CoreItem[] mItems = new CoreItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            mItems[i] = items.get(i);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverts the top back stack entry first, whichever branch follows.
                NavigationPresenter.getFragmentManager().popBackStack();
                // Branch order matters: a video or livestream item with videos deep-links to the
                // video list by its first video's provider id, so a livestream with videos never
                // reaches the canonical_url branch.
                if(("video".equals(mItems[position].getItem_class()) || "livestream".equals(mItems[position].getItem_class()))&& mItems[position].getVideos() != null && mItems[position].getVideos().size()>0){
                    EventBus.getDefault().post(new DeepLinkToVideoList(mItems[position].getVideos().get(0).getProvider_id()));
                } else if(mItems[position].getVideos() != null && mItems[position].getVideos().size()>0) {
                    List<CoreItem> newsList = new LinkedList<CoreItem>();
                    newsList.add(mItems[position]);
                    NewsSelection event = NewsSelection.newInstance(0,newsList,false, rl_subroot,"topstories",mContext.getResources().getString(R.string.banner_ad_unit_id));
                    EventBus.getDefault().post(event);
                } else if((mItems[position].getCanonical_url() != null) && "livestream".equals(mItems[position].getItem_class())){
                    EventBus.getDefault().post(new DeepLinkToVideoList(mItems[position].getCanonical_url()));
                } else if (mItems[position].getFull_text() != null && mItems[position].getFull_text().contains("newsapp://deeplink/")) {
                    // Candidates are matched with the deeplinkScheme resource as the prefix; if
                    // the text holds an anchor tag, the parsed hyperlink replaces them all.
                    String[] deeplink = extractLinks( mContext.getResources().getString(R.string.deeplinkScheme),mItems[position].getFull_text());
                    // A hyperlink in the text takes precedence over plain links
                    if(mItems[position].getFull_text().contains("<a href")) {
                        deeplink = new String[]{Utils.parseHyperlinkDeeplink(mItems[position].getFull_text())};
                    }
                    // Only the first link is used; nothing happens when extraction found none or
                    // gave an empty string.
                    if(deeplink.length > 0 && !deeplink[0].isEmpty()) {
                        // The intent only carries the URI; SplashActivity.doDeepLinkFromIntent is
                        // called directly with it rather than the activity being started.
                        Intent intent = new Intent( mContext, SplashActivity.class);
                        intent.setData( Uri.parse(deeplink[0]));
                        SplashActivity.doDeepLinkFromIntent( mContext, intent );
                    }
                } else {
                    // A plain article opens as a one-item selection with no view passed.
                    List<CoreItem> newsList = new LinkedList<CoreItem>();
                    newsList.add(mItems[position]);
                    NewsSelection event = NewsSelection.newInstance(0,newsList,false,null,"topstories",mContext.getResources().getString(R.string.banner_ad_unit_id));
                    EventBus.getDefault().post(event);
                }

            }
        });
        return convertView;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        if( items == null )
            return 0;
        return items.size();
    }


    public String[] extractLinks(String linkPrefix, String text) {
        List<String> links = new ArrayList<String>();
        Matcher m = Pattern.compile("\\b("+linkPrefix+"://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]")
                .matcher(text);
        while (m.find()) {
            links.add(m.group());
        }
        // The array is sized to the match count, so text with no matches yields an empty array.
        String[] linkArray = new String[links.size()];
        for (int i = 0; i < links.size(); i++) {
            linkArray[i] = links.get(i);
        }
        return linkArray;
    }

}
