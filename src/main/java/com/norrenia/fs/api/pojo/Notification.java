/*
 * Carries one notification as plain strings read from JSON: who it is for, the match and player it
 * concerns, its title and message, a type code and a creation stamp. No value is parsed or
 * checked, so IDs and the created value stay exactly as sent, and each is null when its key is
 * absent.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {
    /**
     * Game completed.
     */
    public static final String TYPE_GAME_COMPLETED = "GC";
    /**
     * Game started.
     */
    public static final String TYPE_GAME_STARTED = "GS";
    /**
     * Player injury.
     */
    public static final String TYPE_PLAYER_INJURY = "PI";
    /**
     * Player scored.
     */
    public static final String TYPE_PLAYER_SCORED = "PS";

    private String mUserId;
    private String mId;
    private String mMatchId;
    private String mPlayerId;
    private String mTitle;
    private String mMessage;
    /**
     * Type code as sent. The TYPE_ constants hold the four codes declared here, and since both
     * sides are Strings they must be compared with equals, not ==. Any other code is stored
     * unchanged.
     */
    private String mTypeId;
    /**
     * Creation stamp kept as unparsed text, so its format is whatever the JSON carried.
     */
    private String mCreated;

    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("userID")
    public void setUserId(String aUserId) {
        mUserId = aUserId;
    }

    public String getId() {
        return mId;
    }

    @JsonProperty("ID")
    public void setId(String aId) {
        mId = aId;
    }

    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("title")
    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("message")
    public void setMessage(String aMessage) {
        mMessage = aMessage;
    }

    public String getCreated() {
        return mCreated;
    }

    @JsonProperty("created")
    public void setCreated(String aCreated) {
        mCreated = aCreated;
    }

    public String getTypeId() {
        return mTypeId;
    }

    @JsonProperty("typeID")
    public void setTypeId(String aTypeId) {
        mTypeId = aTypeId;
    }

    public String getMatchId() {
        return mMatchId;
    }

    @JsonProperty("matchID")
    public void setMatchId(String aMatchId) {
        mMatchId = aMatchId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    @JsonProperty("playerID")
    public void setPlayerId(String aPlayerId) {
        mPlayerId = aPlayerId;
    }
}
