package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {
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
    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getCreated() {
        return mCreated;
    }

    @JsonProperty("created")
    public void setCreated(String mCreated) {
        this.mCreated = mCreated;
    }

    public String getTypeId() {
        return mTypeId;
    }

    @JsonProperty("typeID")
    public void setTypeId(String mTypeId) {
        this.mTypeId = mTypeId;
    }

    public String getMatchId() {
        return mMatchId;
    }

    @JsonProperty("matchID")
    public void setMatchId(String mMatchId) {
        this.mMatchId = mMatchId;
    }

    public String getPoints() {
        return mPoints;
    }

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
