/*
 * Holds one news item parsed from JSON: id, title, body, image, link, publication date, player id,
 * feed id and an injuryNews value, all strings. It is Serializable with a fixed version id and has
 * no database mapping.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class News implements Serializable{

    /**
     * Keeps serialized items readable across builds as long as the fields remain compatible.
     */
    private static final long serialVersionUID = -1865828466316793103L;
    
	private String mBody;
    private String mFeedId;
    private String mId;
    private String mImg;
    private String mInjuryNews;
    private String mPlayerId;
    /**
     * The publication date is kept as unparsed text, so sorting by it compares characters, not
     * times.
     */
    private String mPubDate;
    private String mTitle;
    private String mUrl;
    
    public String getId() {
		return mId;
	}
    @JsonProperty("ID")
	public void setId(String aId) {
		mId = aId;
	}
	public String getBody() {
		return mBody;
	}
	@JsonProperty("body")
	public void setBody(String aBody) {
		mBody = aBody;
	}
	public String getImg() {
		return mImg;
	}
	@JsonProperty("img")
	public void setImg(String aImg) {
		mImg = aImg;
	}
	public String getUrl() {
		return mUrl;
	}
	@JsonProperty("url")
	public void setUrl(String aUrl) {
		mUrl = aUrl;
	}
	public String getPubDate() {
		return mPubDate;
	}
	@JsonProperty("pubDate")
	public void setPubDate(String aPubDate) {
		mPubDate = aPubDate;
	}
	public String getPlayerId() {
		return mPlayerId;
	}
	@JsonProperty("playerID")
	public void setPlayerId(String aPlayerId) {
		mPlayerId = aPlayerId;
	}
	public String getTitle() {
		return mTitle;
	}
	@JsonProperty("title")
	public void setTitle(String aTitle) {
		mTitle = aTitle;
	}
	/**
	 * Returns the value set from the injuryNews key; a missing key leaves it null.
	 */
	public String getmInjuryNews() {
		return mInjuryNews;
	}
	@JsonProperty("injuryNews")
	public void setInjuryNews(String aInjuryNews) {
		mInjuryNews = aInjuryNews;
	}
	public String getFeedId() {
		return mFeedId;
	}
	@JsonProperty("feedID")
	public void setFeedId(String aFeedId) {
		mFeedId = aFeedId;
	}

    
}
