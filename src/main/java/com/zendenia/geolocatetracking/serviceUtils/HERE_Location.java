/*
 * Carries one location record for a device, identified by "imeino", as Gson binds it from JSON.
 * The record holds a raw "location" value, a "matched_location" value and a "location_time"
 * string. All three stay opaque strings, and nothing here parses coordinates or times.
 */
package com.zendenia.geolocatetracking.serviceUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HERE_Location implements Serializable {
    @SerializedName("id")
    private String azureRowId;

    @SerializedName("imeino")
    private String imeiNo;

    @SerializedName("location_time")
    private String timeStamp;

    @SerializedName("matched_location")
    private String matchedLocation;

    @SerializedName("location")
    private String gpsLocation;

    public String getAzureRowId() {
        return azureRowId;
    } public void setAzureRowId(String azureRowId) { this.azureRowId = azureRowId; }

    public String getImeiNo() {
        return imeiNo;
    } public void setImeiNo(String imeiNo) { this.imeiNo = imeiNo; }

    public String getTimeStamp() {
        // The setter's parameter is spelled timestamp, but it writes the field bound to
        // "location_time".
        return timeStamp;
    } public void setTimeStamp(String timestamp) { this.timeStamp = timestamp; }

    public String getMatchedLocation() {
        return matchedLocation;
    } public void setMatchedLocation(String matchedLocation) { this.matchedLocation = matchedLocation; }

    public String getGpsLocation() {
        return gpsLocation;
    } public void setGpsLocation(String gpsLocation) { this.gpsLocation = gpsLocation; }
}
