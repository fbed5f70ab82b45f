/*
 * Holds one player's scoring line for a real match: the match and its time, the player's ID and
 * names, position, team abbreviation, score, latest news and injury status. Jackson fills it
 * through the JSON keys named on the setters and skips any other keys. Only the player ID and the
 * score are numeric, and everything else, including the match time and both injury fields, stays
 * as text.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Player's score.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerScores implements Serializable {
    private String mRealMatch;
    private String mRealMatchTime;
    /**
     * Primitive int, so a missing playerID key leaves 0, which cannot be told apart from a real ID
     * of 0.
     */
    private int mPlayerId;
    /**
     * Display name kept alongside the first and last names. Nothing here builds one from the
     * others, so they can disagree if the source sends them that way.
     */
    private String mPlayerName;
    private String mPlayerFirstName;
    private String mPlayerLastName;
    private String mPlayerKey;
    private String mPosition;
    private String mRealTeamAbbr;
    /**
     * Double, so fractional points such as 12.5 are kept. An absent score reads as 0.0, the same
     * as a scored zero.
     */
    private double mScore;
    private String mNews;
    /**
     * Injury flag as text, kept next to a separate code; neither is interpreted here.
     */
    private String mInjured;
    private String mInjuredCode;

    public String getRealMatch() {
        return mRealMatch;
    }

    @JsonProperty("realMatch")
    public void setRealMatch(String aRealMatch) {
        mRealMatch = aRealMatch;
    }

    public String getRealMatchTime() {
        return mRealMatchTime;
    }

    @JsonProperty("realMatchTime")
    public void setRealMatchTime(String aRealMatchTime) {
        mRealMatchTime = aRealMatchTime;
    }

    public int getPlayerId() {
        return mPlayerId;
    }

    @JsonProperty("playerID")
    public void setPlayerId(int aPlayerId) {
        mPlayerId = aPlayerId;
    }

    public String getPlayerName() {
        return mPlayerName;
    }

    @JsonProperty("playerName")
    public void setPlayerName(String aPlayerName) {
        mPlayerName = aPlayerName;
    }

    public String getPlayerFirstName() {
        return mPlayerFirstName;
    }

    @JsonProperty("playerFirstName")
    public void setPlayerFirstName(String aPlayerFirstName) {
        mPlayerFirstName = aPlayerFirstName;
    }

    public String getPlayerLastName() {
        return mPlayerLastName;
    }

    @JsonProperty("playerLastName")
    public void setPlayerLastName(String aPlayerLastName) {
        mPlayerLastName = aPlayerLastName;
    }

    public String getPlayerKey() {
        return mPlayerKey;
    }

    @JsonProperty("playerKey")
    public void setPlayerKey(String aPlayerKey) {
        mPlayerKey = aPlayerKey;
    }

    public String getPosition() {
        return mPosition;
    }

    @JsonProperty("position")
    public void setPosition(String aPosition) {
        mPosition = aPosition;
    }

    public String getRealTeamAbbr() {
        return mRealTeamAbbr;
    }

    @JsonProperty("realTeamAbbr")
    public void setRealTeamAbbr(String aRealTeamAbbr) {
        mRealTeamAbbr = aRealTeamAbbr;
    }

    public double getScore() {
        return mScore;
    }

    @JsonProperty("score")
    public void setScore(double aScore) {
        mScore = aScore;
    }

    public String getNews() {
        return mNews;
    }

    @JsonProperty("news")
    public void setNews(String aNews) {
        mNews = aNews;
    }

    public String getInjured() {
        return mInjured;
    }

    @JsonProperty("injured")
    public void setInjured(String aInjured) {
        mInjured = aInjured;
    }

    public String getInjuredCode() {
        return mInjuredCode;
    }

    @JsonProperty("injuredCode")
    public void setInjuredCode(String aInjuredCode) {
        mInjuredCode = aInjuredCode;
    }
}
