/*
 * Reads the single "matchDetails" object of a reply into a Match, so the getter name differs from
 * the JSON key. Other keys are ignored.
 */
package com.norrenia.fs.api.response.leagues;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.Match;
import com.norrenia.fs.api.response.base.Response;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchDetailResponse extends Response {
    
    private Match mMatch;

    public Match getMatch() {
        return mMatch;
    }

    @JsonProperty("matchDetails")
    public void setMatch(Match aMatch) {
        mMatch = aMatch;
    }
}
