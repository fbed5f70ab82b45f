/*
 * Describes a GET to /leagues/currentWeek with no parameters; the reply type is
 * CurrentWeekResponse, named by the class passed to the base constructor.
 */
package com.norrenia.fs.api.request.leagues;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.leagues.CurrentWeekResponse;

import org.springframework.http.HttpMethod;

public class GetCurrentWeekRequest extends ApiRequest<CurrentWeekResponse> {

    public GetCurrentWeekRequest() {
        super(CurrentWeekResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "/leagues/currentWeek";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

}
