package com.dravitia.prayertimes.models;

/**
 * One row of a recipe list as FeatureArticleAdapter binds it; values are stored as given.
 */
public class GetLatestNews {

    private String heading;
    private String desc;
    private String image;
    private String time;
    private String link;
    private String source;

    public GetLatestNews(String heading, String desc, String image, String time, String link, String source) {
        this.heading = heading;
        this.desc = desc;
        this.image = image;
        this.time = time;
        this.link = link;
        this.source = source;
    }

    /**
     * The heading of the row.
     */
    public String getString() {
        return heading;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getTime() {
        return time;
    }

    public String getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }
}
