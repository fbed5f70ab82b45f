/*
 * Describes a GET to /matches that can be filtered by service, week and season year, and asks for
 * up to 999 rows in one page.
 */
package com.norrenia.fs.api.request.leagues;

import com.norrenia.fs.api.request.base.PagedApiRequest;
import com.norrenia.fs.api.response.leagues.MatchesResponse;

import org.springframework.http.HttpMethod;

public class GetMatchesRequest extends PagedApiRequest<MatchesResponse> {

    public static enum Type {
        All,
        YH,
        MF
    }

    public GetMatchesRequest() {
        super(MatchesResponse.class);
        // Replaces the paged default of 20 so a single page holds up to 999 rows; a later
        // setPageSize call can still change it.
        setPageSize(999); //get all
    }

    public void setServiceID(Type type) {
        // All adds no serviceID; any other value is stored by its enum name, e.g. YH; a null type
        // throws NullPointerException.
        if (!type.equals(Type.All)) {
            setParam("serviceID", type.toString());
        }
    }

    public void setWeekNumber(String weekNumber) {
        setParam("weekNumber", weekNumber);
    }

    public void setSeasionYear(String seasonYear) {
        setParam("seasonYear", seasonYear);
    }

    @Override
    protected String getMethodUrl() {
        return "/matches";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
