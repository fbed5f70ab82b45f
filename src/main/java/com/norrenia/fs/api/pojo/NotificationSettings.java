/*
 * Holds one notification-settings record from JSON: an ID, one value for each notification kind
 * (game started, game completed, player scored, player injury) and a postpone time. Every value,
 * including the per-kind switches and the time, is kept as an unparsed String. Reading them as
 * flags or numbers is left to whoever uses the getters.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationSettings {
    private String mId;
    private String mGameStarted;
    private String mGameCompleted;
    private String mPlayerScored;
    private String mPlayerInjury;
    /**
     * Postpone time as raw text. No unit or format is applied here, and it is null when the key is
     * absent.
     */
    private String mPostponeTime;

    public String getId() {
        return mId;
    }

    @JsonProperty("ID")
    public void setId(String aId) {
        mId = aId;
    }

    public String getGameStarted() {
        return mGameStarted;
    }

    @JsonProperty("gameStarted")
    public void setGameStarted(String aGameStarted) {
        mGameStarted = aGameStarted;
    }

    public String getGameCompleted() {
        return mGameCompleted;
    }

    @JsonProperty("gameCompleted")
    public void setGameCompleted(String aGameCompleted) {
        mGameCompleted = aGameCompleted;
    }

    public String getPlayerScored() {
        return mPlayerScored;
    }

    @JsonProperty("playerScored")
    public void setPlayerScored(String aPlayerScored) {
        mPlayerScored = aPlayerScored;
    }

    public String getPlayerInjury() {
        return mPlayerInjury;
    }

    @JsonProperty("playerInjury")
    public void setPlayerInjury(String aPlayerInjury) {
        mPlayerInjury = aPlayerInjury;
    }

    public String getPostponeTime() {
        return mPostponeTime;
    }

    @JsonProperty("postponeTime")
    public void setPostponeTime(String aPostponeTime) {
        mPostponeTime = aPostponeTime;
    }
}
