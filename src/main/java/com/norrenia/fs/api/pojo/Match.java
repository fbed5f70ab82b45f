/*
 * Holds one pairing between two sides, with every per-side value suffixed 1 or 2. Jackson fills it
 * from JSON through the setters and ignores unknown keys. The annotated fields become columns of a
 * local table keyed by mId. The wlt values and the player score lists are not columns, so a Match
 * read back from the table has them null, and only a freshly parsed one carries them.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class Match {
	
	@DatabaseField
	private String mEndTime;
    /**
     * The JSON ID is the primary key, so saving a match with an existing ID targets that same row.
     */
    @DatabaseField(id = true)
    private String mId;
    @DatabaseField
    private String mImage1;
    @DatabaseField
    private String mImage2;
    @DatabaseField
    private String mLeagueId;
    @DatabaseField
    private String mManager1;
    @DatabaseField
    private String mManager2;
    /**
     * Not annotated, so not stored. It is set only from the playerScores1 key and stays null when
     * the JSON omits that key.
     */
    private ArrayList<PlayerScores> mPlayerScores1;
    private ArrayList<PlayerScores> mPlayerScores2;
    @DatabaseField
    private String mResults;
    /**
     * Scores are kept as text, so compare them only after parsing, since string order puts "9"
     * after "10".
     */
    @DatabaseField
    private String mScore1;
    @DatabaseField
    private String mScore2;
    @DatabaseField
    private String mSeasonYear;
    @DatabaseField
    private String mStartTime;
    @DatabaseField
    private String mTeamId1;
    @DatabaseField
    private String mTeamId2;
    @DatabaseField
    private String mTeamName1;
    @DatabaseField
    private String mTeamName2;
    /**
     * Not stored either, so any screen that needs wlt1 must use a Match parsed from JSON rather
     * than one loaded from the table.
     */
    private String mWLT1;
    private String mWLT2;
    /**
     * The week number is text as well, so sorting by it compares characters: "12" comes before
     * "3".
     */
    @DatabaseField
    private String mWeekNumber;
    
    public String getWLT1() {
        return mWLT1;
    }

    /**
     * The lower-case JSON key wlt1 feeds the upper-case field.
     */
    @JsonProperty("wlt1")
    public void setWLT1(String aWLT1) {
        mWLT1 = aWLT1;
    }

    public String getWLT2() {
        return mWLT2;
    }

    @JsonProperty("wlt2")
    public void setWLT2(String aWLT2) {
        mWLT2 = aWLT2;
    }

    public String getImage1() {
        return mImage1;
    }

    @JsonProperty("image1")
    public void setImage1(String aImage1) {
        mImage1 = aImage1;
    }

    public String getImage2() {
        return mImage2;
    }

    @JsonProperty("image2")
    public void setImage2(String aImage2) {
        mImage2 = aImage2;
    }

    public ArrayList<PlayerScores> getPlayerScores1() {
        return mPlayerScores1;
    }

    @JsonProperty("playerScores1")
    public void setPlayerScores1(ArrayList<PlayerScores> aPlayerScores1) {
        mPlayerScores1 = aPlayerScores1;
    }

    public ArrayList<PlayerScores> getPlayerScores2() {
        return mPlayerScores2;
    }

    @JsonProperty("playerScores2")
    public void setPlayerScores2(ArrayList<PlayerScores> aPlayerScores2) {
        mPlayerScores2 = aPlayerScores2;
    }

    /**
     * The ORM sets mId directly when loading, so this getter returns the stored key without
     * passing through the setter.
     */
    public String getId() {
		return mId;
	}
    @JsonProperty("ID")
	public void setId(String aId) {
		mId = aId;
	}
	public String getWeekNumber() {
		return mWeekNumber;
	}
	@JsonProperty("weekNumber")
	public void setWeekNumber(String aWeekNumber) {
		mWeekNumber = aWeekNumber;
	}
	public String getSeasonYear() {
		return mSeasonYear;
	}
	@JsonProperty("seasonYear")
	public void setSeasonYear(String aSeasonYear) {
		mSeasonYear = aSeasonYear;
	}
	public String getStartTime() {
		return mStartTime;
	}
	@JsonProperty("startTime")
	public void setStartTime(String aStartTime) {
		mStartTime = aStartTime;
	}
	public String getEndTime() {
		return mEndTime;
	}
	@JsonProperty("endTime")
	public void setEndTime(String aEndTime) {
		mEndTime = aEndTime;
	}
	public String getResults() {
		return mResults;
	}
	@JsonProperty("results")
	public void setResults(String aResults) {
		mResults = aResults;
	}
	public String getLeagueId() {
		return mLeagueId;
	}
	@JsonProperty("leagueID")
	public void setLeagueId(String aLeagueId) {
		mLeagueId = aLeagueId;
	}
	public String getTeamName1() {
		return mTeamName1;
	}
	@JsonProperty("teamName1")
	public void setTeamName1(String aTeamName1) {
		mTeamName1 = aTeamName1;
	}
	public String getTeamId1() {
		return mTeamId1;
	}
	@JsonProperty("teamID1")
	public void setTeamId1(String aTeamId1) {
		mTeamId1 = aTeamId1;
	}
	public String getManager1() {
		return mManager1;
	}
	@JsonProperty("manager1")
	public void setManager1(String aManager1) {
		mManager1 = aManager1;
	}
	public String getScore1() {
		return mScore1;
	}
	@JsonProperty("score1")
	public void setScore1(String aScore1) {
		mScore1 = aScore1;
	}
	public String getTeamName2() {
		return mTeamName2;
	}
	@JsonProperty("teamName2")
	public void setTeamName2(String aTeamName2) {
		mTeamName2 = aTeamName2;
	}
	public String getTeamId2() {
		return mTeamId2;
	}
	@JsonProperty("teamID2")
	public void setTeamId2(String aTeamId2) {
		mTeamId2 = aTeamId2;
	}
	public String getManager2() {
		return mManager2;
	}
	@JsonProperty("manager2")
	public void setManager2(String aManager2) {
		mManager2 = aManager2;
	}
	public String getScore2() {
		return mScore2;
	}
	@JsonProperty("score2")
	public void setScore2(String aScore2) {
		mScore2 = aScore2;
	}
    
    
}
