package com.norrenia.fs.api.request.authorization;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.authorization.LoginResponse;

import org.springframework.http.HttpMethod;

/**
 * POST request for the login endpoint with email and password; the reply carries the token and its TTL.
 */
public class LoginRequest extends ApiRequest<LoginResponse> {

    public LoginRequest() {
        super(LoginResponse.class);
    }

    public void setEmail(String email) {
        setParam("email", email);
    }

    public void setPassword(String password) {
        setParam("password", password);
    }

    @Override
    protected String getMethodUrl() {
        return "user/login";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
