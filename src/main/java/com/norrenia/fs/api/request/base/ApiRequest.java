/*
 * Subclasses give an endpoint path and an HTTP method and fill the parameter map. buildUrl joins
 * the path to the base URL, loadDataFromNetwork sends the exchange through a new RestTemplate, and
 * parse maps the reply text onto the response class with one shared Jackson mapper. The base URL
 * must be set before sending. Parameters keep the order they were set in, and that order also
 * fixes the cache key.
 */
package com.norrenia.fs.api.request.base;

import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.response.base.Response;
import com.octo.android.robospice.request.SpiceRequest;

import org.json.JSONException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every API call. It does the HTTP exchange itself (PagingAdapterBase calls
 * loadDataFromNetwork outside the SpiceService): GET sends the parameters as the query string,
 * POST as a form body. An HTTP error becomes a ServerException, or a LicenseException for 402.
 */
public abstract class ApiRequest<T> extends SpiceRequest<T> {

    private static final int HTTP_PAYMENT_REQUIRED = 402;

    /**
     * Unknown JSON fields are skipped, so a reply may carry more fields than the response class
     * declares.
     */
    private static final ObjectMapper sMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * LinkedHashMap keeps insertion order, so the same calls always give the same query string,
     * form body and cache key.
     */
    protected Map<String, String> mUrlParams = new LinkedHashMap<String, String>();

    private final Class<T> mClass;

    private String mBaseUrl;

    public ApiRequest(Class<T> aClass) {
        super(aClass);
        mClass = aClass;
    }

    /** Thrown when the server refuses the call until the account is bought. */
    public static class LicenseException extends Exception {
        public LicenseException(String aMessage) {
            super(aMessage);
        }
    }

    protected abstract String getMethodUrl();

    protected abstract HttpMethod getMethod();

    public void setParam(String aName, Object aValue) {
        // A null value removes the parameter instead of sending the text "null"; any other value
        // is stored through String.valueOf, so 5 becomes "5".
        if (aValue == null) {
            mUrlParams.remove(aName);
        } else {
            mUrlParams.put(aName, String.valueOf(aValue));
        }
    }

    public Object getParam(String aName) {
        return mUrlParams.get(aName);
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String aBaseUrl) {
        mBaseUrl = aBaseUrl;
    }

    /** The request and its parameters, as a key for the response cache. */
    public String getCacheKey() {
        // The map's toString lists the entries in order: a single page parameter gives the class
        // name followed by "{page=2}". Requests of one class with the same parameters, set in the
        // same order, share a key.
        return getClass().getName() + mUrlParams;
    }

    protected String buildUrl() {
        // A leading slash is dropped, so "/user/login" and "user/login" build the same URL.
        String path = getMethodUrl().startsWith("/") ? getMethodUrl().substring(1) : getMethodUrl();
        Uri.Builder builder = Uri.parse(mBaseUrl).buildUpon().appendEncodedPath(path);
        // Only GET puts the parameters in the query; for POST they go into the form body in
        // loadDataFromNetwork, so they are never sent twice.
        if (getMethod() == HttpMethod.GET) {
            for (Map.Entry<String, String> item : mUrlParams.entrySet()) {
                builder.appendQueryParameter(item.getKey(), item.getValue());
            }
        }
        return builder.build().toString();
    }

    protected T parse(String aResponseBody) throws JSONException {
        try {
            return sMapper.readValue(aResponseBody, mClass);
        } catch (IOException e) {
            // Jackson's read and mapping failures become a JSONException that carries only the
            // message text.
            throw new JSONException("Unreadable reply: " + e.getMessage());
        }
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        String body = null;
        // Keys and values are URL-encoded as UTF-8 and joined with '&', so {email=a b} becomes
        // "email=a+b". For GET the body stays null and only the headers are sent.
        if (getMethod() == HttpMethod.POST) {
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> item : mUrlParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(item.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(item.getValue(), "UTF-8"));
            }
            body = form.toString();
        }
        try {
            // A new template is made on each call; a non-2xx status reaches the catch below as
            // HttpStatusCodeException.
            String reply = new RestTemplate(true).exchange(new URI(buildUrl()), getMethod(),
                    new HttpEntity<String>(body, headers), String.class).getBody();
            return parse(reply);
        } catch (HttpStatusCodeException e) {
            Response error = null;
            try {
                // The error body is first read as an API reply; if it is not JSON of that shape,
                // error stays null.
                error = sMapper.readValue(e.getResponseBodyAsString(), Response.class);
            } catch (IOException notJson) {
                // the body is not an API reply; the status text tells the error
            }
            // The reply's own message is used before the HTTP status text.
            String message = error != null && error.getMessage() != null ? error.getMessage() : e.getStatusText();
            // The status is checked only after the message is chosen, so a licence error carries
            // the same text a server error would.
            if (e.getStatusCode().value() == HTTP_PAYMENT_REQUIRED) {
                throw new LicenseException(message);
            }
            // The reply's code-to-text map is used before the single message.
            throw error != null && error.getErrors() != null ? new ServerException(error.getErrors())
                    : new ServerException(message);
        }
    }
}
