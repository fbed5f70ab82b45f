/*
 * Holds a real team's numeric ID and name, read from the JSON keys ID and name.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represent real team entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RealTeam {
    private int mId;
    private String mName;

    public int getId() {
        return mId;
    }

    @JsonProperty("ID")
    public void setId(int aId) {
        mId = aId;
    }

    public String getName() {
        return mName;
    }

    @JsonProperty("name")
    public void setName(String aName) {
        mName = aName;
    }

    /**
     * Returns only the name, so text built from the object shows the team name, or null when no
     * name was set.
     */
    @Override
    public String toString() {
        return mName;
    }
}
