/*
 * Holds one feed entry parsed from JSON: id, name, owner, image, player and RSS url, all strings,
 * with unknown keys ignored. Unlike News and Message, it is neither Serializable nor stored in a
 * database.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeed {
    private String mId;
    private String mName;
    private String mOwner;
    private String mImage;
    private String mPlayer;
    private String mRssUrl;
    
    public String getId() {
		return mId;
	}
    
    /**
     * The upper-case key ID maps to mId; the other keys use camel case, such as rssUrl.
     */
    @JsonProperty("ID")
	public void setId(String aId) {
		mId = aId;
	}
	public String getName() {
		return mName;
	}
	@JsonProperty("name")
	public void setName(String aName) {
		mName = aName;
	}
	public String getRssUrl() {
		return mRssUrl;
	}
	@JsonProperty("rssUrl")
	public void setRssUrl(String aRssUrl) {
		mRssUrl = aRssUrl;
	}
	public String getOwner() {
		return mOwner;
	}
	@JsonProperty("owner")
	public void setOwner(String aOwner) {
		mOwner = aOwner;
	}
	public String getImage() {
		return mImage;
	}
	@JsonProperty("image")
	public void setImage(String aImage) {
		mImage = aImage;
	}
	public String getPlayer() {
		return mPlayer;
	}
	@JsonProperty("player")
	public void setPlayer(String aPlayer) {
		mPlayer = aPlayer;
	}
}
