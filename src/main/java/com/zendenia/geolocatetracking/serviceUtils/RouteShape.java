/*
 * Binds one route record from JSON with Gson. It holds a device "imeino", a numeric "linkid", and
 * the "shapes", "route_time" and "route_length_m" values, which stay strings for callers to parse.
 */
package com.zendenia.geolocatetracking.serviceUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RouteShape implements Serializable {
    @SerializedName("id")
    private String azureRowId;

    @SerializedName("imeino")
    private String imeiNo;

    /**
     * This field is a primitive long, so a record without "linkid" leaves it 0 rather than null.
     * That 0 cannot be told apart from a real 0.
     */
    @SerializedName("linkid")
    private long linkId;

    @SerializedName("shapes")
    private String shapes;

    @SerializedName("route_time")
    private String routeTime;

    @SerializedName("route_length_m")
    private String routeLength;

    public String getAzureRowId() {
        return azureRowId;
    } public void setAzureRowId(String azureRowId) { this.azureRowId = azureRowId; }

    public String getImeiNo() {
        return imeiNo;
    } public void setImeiNo(String imeiNo) { this.imeiNo = imeiNo; }

    public long getLinkId() {
        return linkId;
    } public void setLinkId(long linkId) { this.linkId = linkId; }

    public String getShapes() { return shapes; } public void setShapes(String linkShapes) { shapes = linkShapes; }

    public String getRouteTime() {
        return routeTime;
    } public void setRouteTime(String routeTime) { this.routeTime = routeTime; }

    /**
     * These accessors are named for link length, but they read and write routeLength, the field
     * bound to "route_length_m".
     */
    public String getLinkLength() {
        return routeLength;
    } public void setLinkLength(String routeLength) { this.routeLength = routeLength; }
}
