package com.norrenia.fs.api.request.authorization;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import org.springframework.http.HttpMethod;

/**
 * POST request that sets a new password with the reset code from the emailed link.
 */
public class ResetPasswordRequest extends ApiRequest<Response> {

    public ResetPasswordRequest() {
        super(Response.class);
    }

    public void setPassword(String password) {
        setParam("password", password);
    }

    public void setResetCode(String resetCode) {
        setParam("resetCode", resetCode);
    }

    @Override
    protected String getMethodUrl() {
        return "user/resetPassword";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
