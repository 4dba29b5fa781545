/*
 * Maps one device record from JSON through Gson, binding the keys "id", "imeino", "resource_name",
 * "territory" and "terr_admin_mobile" to String fields with matching getters and setters. Unlike
 * the config, location and route types, it does not implement Serializable.
 */
package com.zendenia.geolocatetracking.serviceUtils;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("id")
    private String azureRowId;

    @SerializedName("imeino")
    private String imeiNo;

    @SerializedName("resource_name")
    private String resourceName;

    @SerializedName("territory")
    private String territoryName;

    /**
     * Read from the key "terr_admin_mobile" and stored as given, with no check on the number's
     * format.
     */
    @SerializedName("terr_admin_mobile")
    private String territoryAdminNo;

    public String getAzureRowId() {
        return azureRowId;
    } public void setAzureRowId(String azureRowId) { this.azureRowId = azureRowId; }

    public String getImeiNo() {
        return imeiNo;
    } public void setImeiNo(String imeiNo) { this.imeiNo = imeiNo; }

    public String getResourceName() {
        return resourceName;
    } public void setResourceName(String resourceName) { this.resourceName = resourceName; }

    public String getTerritoryName() {
        return territoryName;
    } public void setTerritoryName(String territoryName) { this.territoryName = territoryName; }

    public String getTerritoryAdminNo() {
        return territoryAdminNo;
    } public void setTerritoryAdminNo(String territoryAdminNo) { this.territoryAdminNo = territoryAdminNo; }
}
