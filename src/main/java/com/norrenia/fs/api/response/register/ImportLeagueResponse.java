package com.norrenia.fs.api.response.register;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.api.response.base.Response;

import java.util.List;

/**
 * The Class ImportLeagueResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImportLeagueResponse extends Response {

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
        // Null when "data" is absent, empty for an empty array. The returned list is shared, not
        // copied.
        return mLeagues;
    }

    // ********************************************************************************************

    /**
     * Sets the mLeague's list.
     *
     * @param aLeagues List of leagues.
     */
    @JsonProperty("data")
    public void setLeagues(final List<League> aLeagues) {
        // Bound by the "data" annotation; unknown keys in the payload are ignored because of the
        // class-level setting.
        this.mLeagues = aLeagues;
    }
}
