/*
 * Feeds the breaking-news pager one headline view per entry of items, reusing convertView when one
 * is given. Each bind sets a new click listener on the view, so a tap acts on the item bound last.
 * A tap posts to the default EventBus either a DeepLinkToVideoList with the first video's provider
 * id or a NewsSelection holding only this item.
 */
package com.alvefen.news.ui.home;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.events.DeepLinkToVideoList;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.pager.InfinitePagerAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Pages of the breaking-news banner: one headline per breaking-news item. A tap on a video or
 * livestream item opens the video list at its first video; any other item opens as a story.
 */
public class BreakingNewsAdapter extends InfinitePagerAdapter {

    private final Context mContext;
    private final ArrayList<CoreItem> items;

    public BreakingNewsAdapter(Context context, ArrayList<CoreItem> items) {
        mContext = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.breaking_news_item, parent, false);
        }
        final CoreItem item = items.get(position);
        TextView headline = convertView.findViewById(R.id.tv_breaking_news_text);
        // A null title shows empty text; HTML in the title is rendered as styled text.
        headline.setText(item.getTitle() == null ? "" : Html.fromHtml(item.getTitle()));

        convertView.setOnClickListener(view -> {
            // A video or livestream item with a null or empty video list falls through to the
            // story branch.
            boolean isVideo = "video".equals(item.getItem_class()) || "livestream".equals(item.getItem_class());
            if (isVideo && item.getVideos() != null && item.getVideos().size() > 0) {
                EventBus.getDefault().post(new DeepLinkToVideoList(item.getVideos().get(0).getProvider_id()));
            } else {
                List<CoreItem> newsList = new LinkedList<>();
                newsList.add(item);
                // Opens at index 0 of a one-item list, with the string "breakingnews" and the
                // default banner ad unit id.
                EventBus.getDefault().post(NewsSelection.newInstance(0, newsList, false, view, "breakingnews",
                        mContext.getResources().getString(R.string.banner_ad_unit_id)));
            }
        });
        return convertView;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
}
