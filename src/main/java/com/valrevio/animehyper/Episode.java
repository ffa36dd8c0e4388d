package com.valrevio.animehyper;

/**
 * Plain holder for one episode entry. Fields stay null or false until set, and no setter checks
 * its input.
 */
public class Episode{
    private String episode;
    private String epURL;
    private boolean watched;
    private boolean flr;
    private String copyright;

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getEpURL() {
        return epURL;
    }

    public boolean isFlr() {
        return flr;
    }

    public void setFlr(boolean flr) {
        this.flr = flr;
    }

    public void setEpURL(String epURL) {
        this.epURL = epURL;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

}
