package edu.sellania.its.gateway.events;

import edu.sellania.its.gateway.WelcomeFragment;

/**
 * One row of a news, headline or event list: title, description and the page it links to.
 */
public class Post {
    private String title;
    private String description;
    private String url;
    private String pubDate;
    private String thumbnail;
    /**
     * 0 for a plain row; WelcomeFragment.STYLE_TAG for a Welcome page headline.
     */
    private int styleTag = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getStyleTag() {
        return styleTag;
    }

    /**
     * Marks this post as a Welcome page headline.
     */
    public void setStyleTag() {
        this.styleTag = WelcomeFragment.STYLE_TAG;
    }
}
