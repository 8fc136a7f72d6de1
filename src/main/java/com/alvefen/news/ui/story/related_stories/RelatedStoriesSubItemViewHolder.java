/*
 * Binds one related-story entry, showing its image and title, and opens that story when the entry
 * is tapped. On a tap, it looks up the "story_deep_link_feed" data source from MappingManager,
 * builds a copy whose path ends with the related story's guid, and fetches that feed's items on an
 * IO thread. Each fetched list is posted as a sticky DeepLinkStoryEvent.
 */
package com.alvefen.news.ui.story.related_stories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.events.DeepLinkStoryEvent;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreRelatedContent;
import com.alvefen.news.network.service.MappingManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.schedulers.Schedulers;

public class RelatedStoriesSubItemViewHolder extends RecyclerView.ViewHolder {
    protected ImageView relatedImage;
    protected TextView description;

    public RelatedStoriesSubItemViewHolder(View itemView) {
        super(itemView);
        relatedImage = (ImageView) itemView.findViewById(R.id.relatedContentImageView);
        description = (TextView) itemView.findViewById(R.id.relatedContentTextView);
    }

    public void bindData(CoreRelatedContent coreRelatedContent) {
        // Without an image, and also when Picasso fails to load one, the placeholder is shown, so
        // a recycled holder never keeps the previous entry's image.
        if (coreRelatedContent.getImage() != null) {
            Picasso.get()
                    .load(coreRelatedContent.getImage().getUrl())
                    .placeholder(R.drawable.image_placeholder)
                    .fit()
                    .centerInside()
                    .into(relatedImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            relatedImage.setImageResource(R.drawable.image_placeholder);
                        }

                    });
        } else {
            relatedImage.setImageResource(R.drawable.image_placeholder);
        }

        description.setText(coreRelatedContent.getTitle());
        // The click listener is replaced on every bind, so a tap always opens the entry most
        // recently bound.
        this.itemView.setOnClickListener(null);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy the deep link data source and append this story's guid to its path
                Observable<List<CoreItem>> coreItems = MappingManager.getInstance()
                        .getDataSource("story_deep_link_feed")
                        .map(d -> {
                            // Copying the fields into a new DataSource means appending the guid
                            // leaves the data source returned by MappingManager unchanged.
                            DataSourceModel.DataSource dds = new DataSourceModel().new DataSource();
                            dds.setPath(new String(d.getPath()));
                            dds.setAdTag(new String(d.getAdTag()));
                            dds.setBaseUrl(new String(d.getBaseUrl()));
                            dds.setName(new String(d.getName()));
                            dds.setSource(new String(d.getSource()));
                            dds.setType(new String(d.getType()));
                            // For example, a path "/story/" and guid "abc" give "/story/abc".
                            dds.setPath(dds.getPath() + coreRelatedContent.getGuid());
                            return dds;
                        })
                        .concatMap(dds -> MappingManager.getInstance().getCoreItems(dds))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io());

                coreItems.subscribe(list -> relatedContentOnNext(list), e -> relatedContentOnFailure(e), () -> relatedContentOnCompleted());
            }
        });
    }

    private void relatedContentOnNext(List<CoreItem> coreItems) {
        // Sticky posting keeps the event, so a subscriber that registers after this call still
        // receives it. The call runs on the IO thread.
        EventBus.getDefault().postSticky(new DeepLinkStoryEvent(coreItems));
    }

    /**
     * Errors from the lookup or the fetch end here, so a tap that fails posts no event.
     */
    private void relatedContentOnFailure(Throwable e) {

    }

    private void relatedContentOnCompleted() {

    }
}
