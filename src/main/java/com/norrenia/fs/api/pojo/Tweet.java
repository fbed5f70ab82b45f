/*
 * Adds one tweet's own Twitter ID, text, creation time and avatar to TwitterFeed. It therefore
 * also carries the feed fields and their ID-based equals and hashCode.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tweet extends TwitterFeed {
    /**
     * Has its own fixed serialVersionUID, separate from the parent's, because Serializable comes
     * through TwitterFeed.
     */
    private static final long serialVersionUID = 4286236288111513894L;
    /**
     * Distinct from the inherited ID. Equality uses only the inherited one, so two tweets with the
     * same ID are equal even when this value differs.
     */
    private String mTwitterID;
    private String mText;
    private String mCreated;
    private String mAvatar;

    public String getTwitterID() {
        return mTwitterID;
    }

    @JsonProperty("twitterID")
    public void setTwitterID(String aTwitterID) {
        mTwitterID = aTwitterID;
    }

    public String getText() {
        return mText;
    }

    @JsonProperty("text")
    public void setText(String aText) {
        mText = aText;
    }

    public String getCreated() {
        return mCreated;
    }

    @JsonProperty("created")
    public void setCreated(String aCreated) {
        mCreated = aCreated;
    }

    public String getAvatar() {
        return mAvatar;
    }

    @JsonProperty("avatar")
    public void setAvatar(String aAvatar) {
        mAvatar = aAvatar;
    }
}
