/*
 * Maps a reply holding a "leagues" array into an ArrayList of League objects and ignores other
 * keys. The list stays null when the key is absent.
 */
package com.norrenia.fs.api.response.leagues;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.League;
import com.norrenia.fs.api.response.base.Response;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LeaguesResponse extends Response {
    
    private ArrayList<League> mLeagues;

    public ArrayList<League> getLeagues() {
        return mLeagues;
    }

    @JsonProperty("leagues")
    public void setLeagues(ArrayList<League> aLeagues) {
        mLeagues = aLeagues;
    }
}
