/*
 * Holds a user's profile from JSON as strings: ID, username, email, first and last name, birthday,
 * gender, city, state and favorite team ID. Only the birthday is converted, and that happens on
 * each read rather than when it is set. setBirthday stores the raw text, and getBirthday parses it
 * into a Date every time it is called.
 */
package com.norrenia.fs.api.pojo;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Represent user entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    private String mId;
    private String mUsername;
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mBirthday;
    private String mGender;
    private String mCity;
    private String mState;
    private String mFavoriteTeamId;

    public String getId() {
        return mId;
    }

    @JsonProperty("ID")
    public void setId(String aId) {
        mId = aId;
    }

    public String getUsername() {
        return mUsername;
    }

    @JsonProperty("username")
    public void setUsername(String aUsername) {
        mUsername = aUsername;
    }

    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("email")
    public void setEmail(String aEmail) {
        mEmail = aEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    @JsonProperty("firstName")
    public void setFirstName(String aFirstName) {
        mFirstName = aFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    @JsonProperty("lastName")
    public void setLastName(String aLastName) {
        mLastName = aLastName;
    }

    /**
     * Date in format yyyy-MM-dd
     *
     * @return parsed birthday
     */
    public Date getBirthday() {
        Date date = null;
        try {
            // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
            // thread-safe. Locale.US keeps the pattern independent of the device locale, and the
            // result is midnight in the default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Parsing is lenient and ignores trailing text: "1990-02-30" gives 2 March 1990, and
            // "1990-05-17T08:00" gives 17 May 1990. A null birthday throws NullPointerException,
            // and unmatched text throws ParseException.
            date = df.parse(mBirthday);
        } catch (Exception e) {
            // Any failure is logged and the method returns null instead of throwing.
            Log.e(User.class.getName(), "Failed to parse birthday", e);
        }
        return date;
    }

    @JsonProperty("birthday")
    public void setBirthday(String aBirthday) {
        mBirthday = aBirthday;
    }

    public String getGender() {
        return mGender;
    }

    @JsonProperty("gender")
    public void setGender(String aGender) {
        mGender = aGender;
    }

    public String getCity() {
        return mCity;
    }

    @JsonProperty("city")
    public void setCity(String aCity) {
        mCity = aCity;
    }

    public String getState() {
        return mState;
    }

    @JsonProperty("state")
    public void setState(String aState) {
        mState = aState;
    }

    public String getFavoriteTeamId() {
        return mFavoriteTeamId;
    }

    @JsonProperty("favoriteTeamID")
    public void setFavoriteTeamId(String aFavoriteTeamId) {
        mFavoriteTeamId = aFavoriteTeamId;
    }
}
