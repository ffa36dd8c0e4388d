package com.valrevio.animehyper;

import java.util.ArrayList;

/**
 * Plain holder for one new episode of the news post.
 */
public class News {
    private String name;
    private String coverURL;
    private String episode;
    private String copyright;
    private String year;
    /**
     * A single link held apart from the episodesListURL list; the two are set independently.
     */
    private String epURL;
    private String type;
    private ArrayList<String> episodesListURL;
    private ArrayList<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getEpURL() {
        return epURL;
    }

    public void setEpURL(String epURL) {
        this.epURL = epURL;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getEpisodesListURL() {
        return episodesListURL;
    }

    public void setEpisodesListURL(ArrayList<String> episodesListURL) {
        // Stores the given list reference itself, with no copy; setTags does the same, and every
        // field is null until its setter runs.
        this.episodesListURL = episodesListURL;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

}
