/*
 * Holds one news entry about a player, read from the JSON keys named on each setter: an ID, a
 * short description, a full body, an image reference, a link and a publication date. It is
 * Serializable and keeps every value as a String, so the date is not parsed here.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerNews implements Serializable {
    private String mId;
    private String mDescription;
    private String mBody;
    private String mImg;
    private String mUrl;
    /**
     * Publication date as sent; any use that needs a Date or an ordering must parse it first.
     */
    private String mPubDate;

    public String getId() {
        return mId;
    }

    @JsonProperty("ID")
    public void setId(String aId) {
        mId = aId;
    }

    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("description")
    public void setDescription(String aDescription) {
        mDescription = aDescription;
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
}
