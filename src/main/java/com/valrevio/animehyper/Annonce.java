/*
 * Mutable bean for one advert: the name, two cover strings, year, type and story, plus lists of
 * episode links and tags, each with a plain getter and setter.
 */
package com.valrevio.animehyper;

import java.util.ArrayList;

/**
 * Plain holder for one advert row of the home screen.
 */
public class Annonce {
    /**
     * Every field stays null until its setter is called; nothing has a default.
     */
    private String name;
    private String smallCover;
    private String largeCover;
    private String year;
    private String type;
    private String story;
    private ArrayList<String> episodesListURL;
    private ArrayList<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallCover() {
        return smallCover;
    }

    public void setSmallCover(String smallCover) {
        this.smallCover = smallCover;
    }

    public String getLargeCover() {
        return largeCover;
    }

    public void setLargeCover(String largeCover) {
        this.largeCover = largeCover;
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

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public ArrayList<String> getEpisodesListURL() {
        return episodesListURL;
    }

    public void setEpisodesListURL(ArrayList<String> episodesListURL) {
        // Keeps the list reference that it is given, so later changes made by the caller show
        // through getEpisodesListURL, and the tags setter behaves the same way.
        this.episodesListURL = episodesListURL;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

}
