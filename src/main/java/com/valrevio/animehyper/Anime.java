/*
 * Mutable bean for one catalogue entry: the name, cover, year and type strings, plus lists of
 * episode links, tags and categories, each with a plain getter and setter.
 */
package com.valrevio.animehyper;

import java.util.ArrayList;

/**
 * Plain holder for one anime of the catalogue. The lists travel in intent extras, so they are ArrayLists.
 */
public class Anime {
    private String name;
    private String coverURL;
    private String year;
    private String type;
    /**
     * Every field stays null until its setter is called.
     */
    private ArrayList<String> episodesListURL;
    private ArrayList<String> tags;
    private ArrayList<String> category;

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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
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
        // Stores the caller's list itself, and the getter returns that same list, so a change made
        // through either reference shows in both.
        this.episodesListURL = episodesListURL;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<String> category) {
        this.category = category;
    }

}
