package com.norrenia.fs.api.response.register;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.RealTeam;
import com.norrenia.fs.api.response.base.Response;

import java.util.List;

/**
 * The Class GetRealTeamsResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetRealTeamsResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * List of real teams.
     */
    private List<RealTeam> mRealTeams;

    // ********************************************************************************************

    /**
     * Gets the real teams list.
     *
     * @return List of real teams.
     */
    public List<RealTeam> getRealTeams() {
        // Unlike the sibling responses, this list is read from the "realteams" key, not "data"; it
        // is null when that key is missing.
        return mRealTeams;
    }

    // ********************************************************************************************

    /**
     * Sets the real teams list.
     *
     * @param aRealTeams the real teams list.
     */
    @JsonProperty("realteams")
    public void setRealTeams(final List<RealTeam> aRealTeams) {
        // The annotation value must match the exact lowercase key "realteams"; any other spelling
        // leaves the list null without error because unknown keys are ignored.
        this.mRealTeams = aRealTeams;
    }
}
