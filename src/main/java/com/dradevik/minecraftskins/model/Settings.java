/*
 * Plain mutable holder of a status reply: a success flag, an error message, a total, three long
 * counters, and a map for any extra named values. The boxed fields read null until set, while the
 * long counters read 0. Each getter returns its field and each setter overwrites it.
 */
package com.dradevik.minecraftskins.model;

import java.util.HashMap;
import java.util.Map;

public class Settings {

    private Boolean success;
    private String errormessage;
    private Integer total;
    private long totalskins;
    private long updatecatch;
    private long adscount;

    public long getTotalskins() {
        return totalskins;
    }

    public void setTotalskins(long totalskins) {
        this.totalskins = totalskins;
    }

    public long getUpdatecatch() {
        return updatecatch;
    }

    public void setUpdatecatch(long updatecatch) {
        this.updatecatch = updatecatch;
    }

    public long getAdscount() {
        return adscount;
    }

    public void setAdscount(long adscount) {
        this.adscount = adscount;
    }



    /**
     *
     * @return
     * The success
     */

    public Boolean getSuccess() {
        return success;
    }

    /**
     *
     * @param success
     * The success
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     *
     * @return
     * The errormessage
     */
    public String getErrormessage() {
        return errormessage;
    }

    /**
     *
     * @param errormessage
     * The errormessage
     */
    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }

    /**
     *
     * @return
     * The total
     */
    public Integer getTotal() {
        return total;
    }

    /**
     *
     * @param total
     * The total
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * Starts empty. The getter hands out this same map rather than a copy, so callers' changes
     * show up here. A repeated name in setAdditionalProperty replaces the earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
