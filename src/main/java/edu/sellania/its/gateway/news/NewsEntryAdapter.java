/*
 * Rows may be recycled from other posts, so getView sets every piece of state it touches on each
 * call: texts, description colour, date visibility, and the thumbnail image and visibility. The
 * headline test compares the post's style tag with WelcomeFragment.STYLE_TAG, the value
 * Post.setStyleTag stores.
 */
package edu.sellania.its.gateway.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.WelcomeFragment;
import edu.sellania.its.gateway.events.Post;

import java.util.ArrayList;

/**
 * One row per Post, in list order: title, description, and the publication date and thumbnail
 * when the post has them. On Welcome page headlines (style tag set) the description ("Read
 * More...") is drawn in the primary colour, like a link.
 */
public class NewsEntryAdapter extends ArrayAdapter<Post> {
    /**
     * Parsed once for the class and used for every description that is not a headline.
     */
    private static final int DESCRIPTION_COLOR = Color.parseColor("#616161");

    public NewsEntryAdapter(Context context, ArrayList<Post> posts) {
        super(context, R.layout.news_entry_row, posts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.news_entry_row, parent, false);
        }
        Post post = getItem(position);
        boolean headline = post.getStyleTag() == WelcomeFragment.STYLE_TAG;

        TextView title = (TextView) row.findViewById(R.id.news_entry_title);
        title.setText(post.getTitle());

        TextView description = (TextView) row.findViewById(R.id.news_entry_description);
        description.setText(post.getDescription());
        description.setTextColor(headline
                ? getContext().getResources().getColor(R.color.primary) : DESCRIPTION_COLOR);

        TextView date = (TextView) row.findViewById(R.id.news_entry_date);
        date.setText(post.getPubDate());
        // Only null hides the date; an empty string leaves an empty but visible line.
        date.setVisibility(post.getPubDate() == null ? View.GONE : View.VISIBLE);

        ImageView thumbnail = (ImageView) row.findViewById(R.id.news_entry_thumbnail);
        // A thumbnail of only spaces counts as none, and the old image is cleared as well, so a
        // recycled row does not keep the previous post's picture.
        if (post.getThumbnail() == null || post.getThumbnail().trim().length() == 0) {
            thumbnail.setImageDrawable(null);
            thumbnail.setVisibility(View.GONE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            // The URL is trimmed before loading; fit() scales the image to the ImageView's
            // measured size and centerCrop() fills that size and cuts the excess.
            Picasso.with(getContext()).load(post.getThumbnail().trim()).fit().centerCrop().into(thumbnail);
        }
        return row;
    }
}
