/*
 * Holds one configuration record as Gson maps it from JSON. Each @SerializedName annotation binds
 * a JSON key to a private String field, and plain getters and setters expose these fields. Every
 * value stays a String, numeric ones included, so callers must convert intervals and license
 * counts themselves. A key missing from the JSON leaves its field null. Because the class
 * implements Serializable, the whole record can be passed or stored through Java serialization.
 */
package com.zendenia.geolocatetracking.serviceUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdminConfig implements Serializable {
    @SerializedName("id")
    private String azureRowId;

    @SerializedName("work_hours")
    private String workingHours;

    @SerializedName("nonwork_days")
    private String nonWorkDays;

    /**
     * The key names seconds as the unit, but the value is not parsed here, so a non-numeric or
     * null value fails only where a caller converts it.
     */
    @SerializedName("gps_interval_secs")
    private String gpsInterval;

    /**
     * The key names minutes as the unit, not the seconds used by the GPS interval, so comparing or
     * combining the two needs a conversion.
     */
    @SerializedName("upload_interval_mins")
    private String uploadInterval;

    @SerializedName("func_geolocate")
    private String geolocateFunc;

    @SerializedName("func_tracking")
    private String trackingFunc;

    @SerializedName("sms_interval_hours")
    private String smsInterval;

    @SerializedName("here_app_code")
    private String appCode;

    @SerializedName("here_app_id")
    private String appId;

    /**
     * The purchased and used counts are separate strings, and no relation between them is enforced
     * here. Comparing them needs both parsed to numbers first.
     */
    @SerializedName("licenses_purchased")
    private String licensePurchased;

    @SerializedName("licenses_used")
    private String licenseUsed;

    public String getAzureRowId() {
        return azureRowId;
    } public void setAzureRowId(String azureRowId) { this.azureRowId = azureRowId; }

    public String getWorkingHours() {
        return workingHours;
    } public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getNonWorkDays() {
        return nonWorkDays;
    } public void setNonWorkDays(String nonWorkDays) { this.nonWorkDays = nonWorkDays; }

    public String getGpsInterval() {
        return gpsInterval;
    } public void setGpsInterval(String gpsInterval) { this.gpsInterval = gpsInterval; }

    public String getUploadInterval() {
        return uploadInterval;
    } public void setUploadInterval(String uploadInterval) { this.uploadInterval = uploadInterval; }

    public String getGeolocateFunc() {
        return geolocateFunc;
    } public void setGeolocateFunc(String geolocateFunc) { this.geolocateFunc = geolocateFunc; }

    public String getTrackingFunc() {
        return trackingFunc;
    } public void setTrackingFunc(String trackingFunc) { this.trackingFunc = trackingFunc; }

    public String getSmsInterval() {
        return smsInterval;
    } public void setSmsInterval(String smsInterval) { this.smsInterval = smsInterval; }

    public String getAppCode() {
        return appCode;
    } public void setAppCode(String appCode) { this.appCode = appCode; }

    public String getAppId() {
        return appId;
    } public void setAppId(String appId) { this.appId = appId; }

    public String getLicensePurchased() {
        return licensePurchased;
    } public void setLicensePurchased(String licensePurchased) { this.licensePurchased = licensePurchased; }

    public String getLicenseUsed() {
        return licenseUsed;
    } public void setLicenseUsed(String licenseUsed) { this.licenseUsed = licenseUsed; }
}
