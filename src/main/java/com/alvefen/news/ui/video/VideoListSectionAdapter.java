/*
 * Feeds the video hub's outer list with one row per VideoSubList. Each row bind builds a
 * SubVideoAdapter for that row. The inner adapter reads nowPlayingRow and nowPlayingPosition from
 * this adapter to show the now-playing mark, and sends taps back to playVideo. This row state
 * outlives rebinding. showNowPlaying and advanceScrollPosition change it and then call
 * notifyItemChanged, so the rebind builds a new inner adapter that picks up the change. kill drops
 * the sections and the state.
 */
package com.alvefen.news.ui.video;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.entities.VideoSubList;
import com.alvefen.news.events.VideoSelectionEvent;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows of the video hub: each row is a section title, a horizontal list of its videos and an ad
 * holder. A tapped video is asked for through a VideoSelectionEvent, which VideoListFragment
 * plays.
 */
public class VideoListSectionAdapter extends RecyclerView.Adapter<VideoListSectionAdapter.SubVideoListHolder> {

    /**
     * Becomes null after kill; getItemCount and playVideo check for that.
     */
    private List<VideoSubList> sections;
    /**
     * Both now-playing fields use -1 for "none".
     */
    private int nowPlayingRow = -1;
    private int nowPlayingPosition = -1;
    /** Row index → position its horizontal list is scrolled to. */
    private final Map<Integer, Integer> scrollPositions = new HashMap<>();

    public VideoListSectionAdapter(List<VideoSubList> sections) {
        this.sections = sections;
    }

    @Override
    public SubVideoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_section_item, parent, false);
        return new SubVideoListHolder(view);
    }

    @Override
    public void onBindViewHolder(SubVideoListHolder holder, int row) {
        VideoSubList section = sections.get(row);
        holder.sectionTitle.setText(section.getSectionTitle() != null ? Html.fromHtml(section.getSectionTitle()) : "");
        // A new inner adapter on each bind leaves the list at its start, so any saved position is
        // restored just after.
        holder.videoRow.setAdapter(new SubVideoAdapter(row, section.getVideoList()));
        // The row index is autoboxed as the key; a row with no saved position is not scrolled.
        Integer scrollPosition = scrollPositions.get(row);
        if (scrollPosition != null) {
            holder.videoRow.scrollToPosition(scrollPosition);
        }
    }

    @Override
    public int getItemCount() {
        return sections != null ? sections.size() : 0;
    }

    /**
     * Asks for the video at row and position. A position past the end of the row moves to the
     * next row's first video; past the last row nothing is asked.
     */
    public void playVideo(int row, int position) {
        if (sections == null || row < 0 || row >= sections.size()) {
            return;
        }
        // Only one row forward is tried. Example: row 0 holds 5 videos, so playVideo(0, 5) asks
        // for row 1, position 0; if row 1 is missing or empty, nothing is posted.
        if (position >= sections.get(row).getVideoList().size()) {
            row++;
            position = 0;
            if (row >= sections.size() || sections.get(row).getVideoList().isEmpty()) {
                return;
            }
        }
        // Row and position, with no URL: VideoListFragment plays it through playItem.
        VideoSelectionEvent event = new VideoSelectionEvent();
        event.setRow(row);
        event.setPosition(position);
        event.setInit(true);
        EventBus.getDefault().post(event);
    }

    /**
     * Marks the video at row and position as now playing; (-1, -1) clears the mark.
     */
    public void showNowPlaying(int row, int position) {
        // The old row is saved before the fields change, so both the old and the new row rebind.
        // When the row stays the same, one notify covers it: going from (2, 3) to (2, 4) notifies
        // row 2 once.
        int oldRow = nowPlayingRow;
        nowPlayingRow = row;
        nowPlayingPosition = position;
        if (oldRow >= 0 && oldRow < getItemCount()) {
            notifyItemChanged(oldRow);
        }
        if (row >= 0 && row < getItemCount() && row != oldRow) {
            notifyItemChanged(row);
        }
    }

    /**
     * Scrolls the row's horizontal list so the video at position is in view.
     */
    public void advanceScrollPosition(int row, int position) {
        if (row < 0 || row >= getItemCount()) {
            return;
        }
        // The position is stored so that every later rebind of the row, not only this one,
        // restores it. Entries stay until kill.
        scrollPositions.put(row, position);
        notifyItemChanged(row);
    }

    /**
     * Drops the sections and the row state; the adapter shows nothing afterwards.
     */
    public void kill() {
        // The now-playing fields go back to -1, the same "none" value they start with.
        sections = null;
        scrollPositions.clear();
        nowPlayingRow = -1;
        nowPlayingPosition = -1;
    }

    /**
     * Uses the item's first image, else the thumbnail of its first video, else null; the caller
     * shows the placeholder for null or empty.
     */
    private static String getImageUrl(CoreItem video) {
        if (video.getImages() != null && !video.getImages().isEmpty() && video.getImages().get(0) != null) {
            return video.getImages().get(0).getUrl();
        }
        if (video.getVideos() != null && !video.getVideos().isEmpty() && video.getVideos().get(0).getImage() != null) {
            return video.getVideos().get(0).getImage().getUrl();
        }
        return null;
    }

    public static class SubVideoListHolder extends RecyclerView.ViewHolder {
        /**
         * Only looked up here; nothing in this class fills it.
         */
        public ViewGroup adviewholder;
        TextView sectionTitle;
        RecyclerView videoRow;

        public SubVideoListHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.section_title);
            videoRow = itemView.findViewById(R.id.video_row);
            // Set once per holder, so the same layout manager serves every row this holder is
            // bound to.
            videoRow.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            adviewholder = itemView.findViewById(R.id.adview_holder_row);
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        View nowPlaying;

        VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            title = itemView.findViewById(R.id.video_title);
            nowPlaying = itemView.findViewById(R.id.now_playing);
        }
    }

    /**
     * The videos of one row.
     */
    private class SubVideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        /**
         * The section index, fixed at creation, lets the click handler and the now-playing check
         * refer to the outer row.
         */
        private final int row;
        private final List<CoreItem> videos;

        SubVideoAdapter(int row, List<CoreItem> videos) {
            this.row = row;
            this.videos = videos;
        }

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            CoreItem video = videos.get(position);
            holder.title.setText(video.getTitle() != null ? Html.fromHtml(video.getTitle()) : "");
            String imageUrl = getImageUrl(video);
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.get().load(imageUrl).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(R.drawable.image_placeholder);
            }
            // Compares against the outer fields as they are at bind time; a later change shows
            // only after showNowPlaying notifies the row.
            holder.nowPlaying.setVisibility(row == nowPlayingRow && position == nowPlayingPosition ? View.VISIBLE : View.GONE);
            // The position is read at click time through getAdapterPosition rather than taken from
            // the bind, so it follows items that moved after binding.
            holder.itemView.setOnClickListener(v -> playVideo(row, holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return videos != null ? videos.size() : 0;
        }
    }
}
