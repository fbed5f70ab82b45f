package com.norrenia.fs.api.response.register;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.api.response.base.Response;

import java.util.List;

/**
 * The Class MflGetLeaguesResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MflGetLeaguesResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * List of leagues.
     */
    private List<League> mLeagues;

    // ********************************************************************************************

    /**
     * Gets the mLeague's list.
     *
     * @return List of leagues.
     */
    public List<League> getLeagues() {
        // Null if "data" was missing; an empty array yields an empty list.
        return mLeagues;
    }

    // ********************************************************************************************

    /**
     * Sets the mLeague's list.
     *
     * @param aLeagues List of leagues.
     */
    @JsonProperty("data")
    public void setRealTeams(final List<League> aLeagues) {
        this.mLeagues = aLeagues;
    }
}
