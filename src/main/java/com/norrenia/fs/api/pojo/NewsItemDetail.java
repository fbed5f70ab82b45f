/*
 * Holds the title, body text and image reference of one news item. Jackson fills them from the
 * JSON keys named on each setter and skips unknown keys.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsItemDetail implements Serializable {
    /**
     * Fixed so that Java serialization keeps accepting stored instances after compatible edits to
     * the class.
     */
    private static final long serialVersionUID = 5077276281936613268L;

    private String mBody;
    private String mImg;
    private String mTitle;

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

    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("title")
    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }
}
