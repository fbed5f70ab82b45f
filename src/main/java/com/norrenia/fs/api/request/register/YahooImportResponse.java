/*
 * Extends the base Response with two plain int counts, for successful and for failed league
 * imports; YahooImportRequest.parse fills them from the reply's data object, with no checks.
 */
package com.norrenia.fs.api.request.register;

import com.norrenia.fs.api.response.base.Response;

public class YahooImportResponse extends Response {
    private int mSuccessLeagues;
    private int mFailedLeagues;

    public int getSuccessLeagues() {
        return mSuccessLeagues;
    }

    public void setSuccessLeagues(int aSuccessLeagues) {
        mSuccessLeagues = aSuccessLeagues;
    }

    public int getFailedLeagues() {
        return mFailedLeagues;
    }

    public void setFailedLeagues(int aFailedLeagues) {
        mFailedLeagues = aFailedLeagues;
    }
}
