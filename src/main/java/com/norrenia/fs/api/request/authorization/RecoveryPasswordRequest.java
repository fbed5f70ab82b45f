/*
 * Builds a POST call to user/recoveryPassword that carries a single email parameter and reads the
 * reply as a plain Response.
 */
package com.norrenia.fs.api.request.authorization;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import org.springframework.http.HttpMethod;

public class RecoveryPasswordRequest extends ApiRequest<Response> {

    public RecoveryPasswordRequest() {
        super(Response.class);
    }

    public void setEmail(String email) {
        // Kept under the key email, the only parameter this request defines.
        setParam("email", email);
    }

    @Override
    protected String getMethodUrl() {
        return "user/recoveryPassword";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
