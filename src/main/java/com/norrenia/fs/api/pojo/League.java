/*
 * Holds one league as read from JSON and as stored in a local database table. Jackson fills it
 * through the annotated setters and skips unknown keys. The ORM library stores every annotated
 * field, keyed by mId. All values, including weeks, dates and team counts, stay strings; only
 * order is a number.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class League implements Serializable {
	/**
	 * Column names follow the field names, so renaming a field changes the table layout that
	 * stored rows must match.
	 */
	@DatabaseField
	private String mCurrentWeek;
	@DatabaseField
    private String mDescription;
	@DatabaseField
    private String mEndDate;
	@DatabaseField
    private String mEndWeek;
	/**
	 * The JSON ID becomes the primary key, so two leagues with the same ID map to the same row.
	 */
	@DatabaseField(id=true)
    private String mId;
	@DatabaseField
    private String mImage;
	@DatabaseField
    private String mName;
	@DatabaseField
    private String mNumTeams;
	/**
	 * An int, so a league whose JSON lacks order keeps 0.
	 */
	@DatabaseField
    private int mOrder;
	@DatabaseField
    private String mSeasonYear;
	@DatabaseField
    private String mServiceId;
	@DatabaseField
    private String mServiceLeagueId;
	@DatabaseField
    private String mStartDate;
	@DatabaseField
    private String mStartWeek;

    /**
     * The ORM reads and writes the fields directly rather than these accessors, so logic added to
     * a setter runs for JSON but not for rows loaded from the table.
     */
    public String getId() {
		return mId;
	}
    
    /**
     * JSON keys differ in case from the Java names, as with ID here and serviceLeagueID below.
     */
    @JsonProperty("ID")
	public void setId(String aId) {
		mId = aId;
	}
	public String getName() {
		return mName;
	}
	@JsonProperty("name")
	public void setName(String aName) {
		mName = aName;
	}
	public String getDescription() {
		return mDescription;
	}
	@JsonProperty("description")
	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}
	public String getImage() {
		return mImage;
	}
	@JsonProperty("image")
	public void setImage(String aImage) {
		mImage = aImage;
	}
	public String getServiceId() {
		return mServiceId;
	}
	@JsonProperty("serviceID")
	public void setServiceId(String aServiceId) {
		mServiceId = aServiceId;
	}
	public String getServiceLeagueId() {
		return mServiceLeagueId;
	}
	@JsonProperty("serviceLeagueID")
	public void setServiceLeagueId(String aServiceLeagueId) {
		mServiceLeagueId = aServiceLeagueId;
	}
	public String getCurrentWeek() {
		return mCurrentWeek;
	}
	@JsonProperty("currentWeek")
	public void setCurrentWeek(String aCurrentWeek) {
		mCurrentWeek = aCurrentWeek;
	}
	public String getStartWeek() {
		return mStartWeek;
	}
	@JsonProperty("startWeek")
	public void setStartWeek(String aStartWeek) {
		mStartWeek = aStartWeek;
	}
	public String getStartDate() {
		return mStartDate;
	}
	@JsonProperty("startDate")
	public void setStartDate(String aStartDate) {
		mStartDate = aStartDate;
	}
	public String getEndWeek() {
		return mEndWeek;
	}
	@JsonProperty("endWeek")
	public void setEndWeek(String aEndWeek) {
		mEndWeek = aEndWeek;
	}
	public String getEndDate() {
		return mEndDate;
	}
	@JsonProperty("endDate")
	public void setEndDate(String aEndDate) {
		mEndDate = aEndDate;
	}
	public String getNumTeams() {
		return mNumTeams;
	}
	@JsonProperty("numTeams")
	public void setNumTeams(String aNumTeams) {
		mNumTeams = aNumTeams;
	}
	public String getSeasonYear() {
		return mSeasonYear;
	}
	@JsonProperty("seasonYear")
	public void setSeasonYear(String aSeasonYear) {
		mSeasonYear = aSeasonYear;
	}
	public int getOrder() {
        return mOrder;
    }
	@JsonProperty("order")
    public void setOrder(int aOrder) {
        mOrder = aOrder;
    }
}
