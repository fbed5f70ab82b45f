/*
 * Holds a Twitter feed's ID, image, full name, username and an int owner marker from JSON.
 * Identity rests on the ID: equals, hashCode and toString all use it when it is set.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TwitterFeed implements Serializable {
    private static final long serialVersionUID = -779744069240393116L;

    private String mId;
    private String mImage;
    private String mFullname;
    private String mUsername;
    private int mHasOwner;

    public String getId() {
        return mId;
    }

    @JsonProperty("ID")
    public void setId(String aId) {
        mId = aId;
    }

    public String getImage() {
        return mImage;
    }

    @JsonProperty("image")
    public void setImage(String aImage) {
        mImage = aImage;
    }

    public String getFullname() {
        return mFullname;
    }

    @JsonProperty("fullname")
    public void setFullname(String aFullname) {
        mFullname = aFullname;
    }

    public String getUsername() {
        return mUsername;
    }

    @JsonProperty("username")
    public void setUsername(String aUsername) {
        mUsername = aUsername;
    }

    public int getHasOwner() {
        return mHasOwner;
    }

    @JsonProperty("hasOwner")
    public void setHasOwner(int aHasOwner) {
        mHasOwner = aHasOwner;
    }

    @Override
    public boolean equals(Object o) {
        // Once this ID is set, o must be a TwitterFeed (a Tweet qualifies), because the cast is
        // unchecked and any other type throws ClassCastException. For example, two feeds with ID
        // "7" are equal, "7" against an unset ID is not, and an unset ID on this side falls back
        // to identity.
        return mId != null && o != null ? mId.equals(((TwitterFeed) o).getId()) : super.equals(o);
    }

    /**
     * Matches equals: the id's hash when the id is set, else the identity hash.
     */
    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        // Returns the ID, so null when it is unset.
        return mId;
    }
}
