/*
 * Sends a parameterless GET request to user/getProfile and reads the reply as a
 * GetProfileResponse; the class adds only a path, a method and a reply type to ApiRequest.
 */
package com.norrenia.fs.api.request.register;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.register.GetProfileResponse;

import org.springframework.http.HttpMethod;

public class GetProfileRequest extends ApiRequest<GetProfileResponse> {
    public GetProfileRequest() {
        super(GetProfileResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "user/getProfile";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
