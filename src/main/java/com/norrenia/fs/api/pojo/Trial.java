/*
 * Holds a trial's length as an int period and its end date as unparsed text, both read from JSON.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represent trial entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Trial {
    /**
     * An absent period key leaves 0; no unit is applied here.
     */
    int mPeriod;
    public String mEndDate;

    public int getPeriod() {
        return mPeriod;
    }

    @JsonProperty("period")
    public void setPeriod(int aPeriod) {
        mPeriod = aPeriod;
    }

    public String getEndDate() {
        return mEndDate;
    }

    @JsonProperty("endDate")
    public void setEndDate(String aEndDate) {
        mEndDate = aEndDate;
    }

}
