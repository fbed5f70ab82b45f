/*
 * Builds a POST request to user/updateProfile from whichever profile fields the caller sets; the
 * constructor adds none, so unset fields are not placed on the request. Strings go out as given,
 * the team id goes out as an int, and the birthday goes out as a formatted date string. The reply
 * is read as a plain Response.
 */
package com.norrenia.fs.api.request.register;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateProfileRequest extends ApiRequest<Response> {
    public UpdateProfileRequest() {
        super(Response.class);
    }

    public void setUsername(String aUsername) {
        setParam("username", aUsername);
    }

    public void setEmail(String aEmail) {
        setParam("email", aEmail);
    }

    public void setFirstName(String aFirstName) {
        setParam("firstName", aFirstName);
    }

    public void setLastName(String aLastName) {
        setParam("lastName", aLastName);
    }

    public void setPassword(String aPassword) {
        setParam("password", aPassword);
    }

    public void setRepassword(String aRepassword) {
        setParam("repassword", aRepassword);
    }

    /**
     * Formats the date as yyyy-MM-dd with Locale.US, so the digits stay ASCII whatever the default
     * locale. The date is read in the default time zone, so local midnight on 5 March 1990 becomes
     * 1990-03-05.
     */
    public void setBirthday(Date aBirthday) {
        setParam("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(aBirthday));
    }

    public void setGender(String aGender) {
        setParam("gender", aGender);
    }

    public void setCity(String aCity) {
        setParam("city", aCity);
    }

    public void setState(String aState) {
        setParam("state", aState);
    }

    /**
     * Sent under the key favoriteTeamID, with a capital ID.
     */
    public void setFavoriteTeamId(int aFavoriteTeamId) {
        setParam("favoriteTeamID", aFavoriteTeamId);
    }

    @Override
    protected String getMethodUrl() {
        return "user/updateProfile";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

}
