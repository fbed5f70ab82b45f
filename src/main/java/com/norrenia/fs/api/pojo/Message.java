/*
 * Holds one message parsed from JSON, with its text, creation time, type id, match id, player id
 * and points, all as strings. Unknown JSON keys are ignored, and the class has no database
 * mapping.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {
    /**
     * The fixed serialVersionUID keeps older serialized copies readable while the fields stay
     * compatible; change it only to reject old copies.
     */
    private static final long serialVersionUID = 2372352448180659399L;
    
    private String mCreated;
    private String mMatchId;
    private String mMessage;
    private String mPlayerId;
    private String mPoints;
    private String mTypeId;
    
    public String getMessage() {
        return mMessage;
    }
    
    @JsonProperty("message")
    public void setMessage(String aMessage) {
        this.mMessage = aMessage;
    }

    public String getCreated() {
        return mCreated;
    }

    @JsonProperty("created")
    public void setCreated(String aCreated) {
        this.mCreated = aCreated;
    }

    public String getTypeId() {
        return mTypeId;
    }

    @JsonProperty("typeID")
    public void setTypeId(String aTypeId) {
        this.mTypeId = aTypeId;
    }

    public String getMatchId() {
        return mMatchId;
    }

    @JsonProperty("matchID")
    public void setMatchId(String aMatchId) {
        this.mMatchId = aMatchId;
    }

    public String getPoints() {
        return mPoints;
    }

    /**
     * Points arrive as text; when the key is absent the field stays null, not zero.
     */
    @JsonProperty("points")
    public void setPoints(String aPoints) {
        mPoints = aPoints;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    @JsonProperty("playerID")
    public void setPlayerId(String aPlayerId) {
        mPlayerId = aPlayerId;
    }

}
