/*
 * Builds a POST request to user/register from the sign-up fields the caller sets. Each setter adds
 * one parameter and the constructor adds none, so skipped fields are not placed on the request.
 * The names go out under the lowercase keys firstname and lastname, unlike firstName and lastName
 * in UpdateProfileRequest.
 */
package com.norrenia.fs.api.request.register;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UserRegistrationApiRequest extends ApiRequest<Response> {

    public UserRegistrationApiRequest() {
        super(Response.class);
    }

    public void setFirstname(String aFirstname) {
        setParam("firstname", aFirstname);
    }

    public void setLastname(String aLastname) {
        setParam("lastname", aLastname);
    }

    public void setUsername(String aUsername) {
        setParam("username", aUsername);
    }

    public void setEmail(String aEmail) {
        setParam("email", aEmail);
    }

    /**
     * The argument is named aPassword, but it fills the repassword key, so the confirmation entry
     * goes here.
     */
    public void setRepassword(String aPassword) {
        setParam("repassword", aPassword);
    }

    public void setPassword(String aPassword) {
        setParam("password", aPassword);
    }

    /**
     * Formatted as yyyy-MM-dd with Locale.US in the default time zone; for example, a date at
     * local noon on 7 July 2001 gives 2001-07-07.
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
     * Sent under the key favoriteTeamID as the int given.
     */
    public void setFavoriteTeamID(int aFavoriteTeamID) {
        setParam("favoriteTeamID", aFavoriteTeamID);
    }

    @Override
    protected String getMethodUrl() {
        return "user/register";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

}
