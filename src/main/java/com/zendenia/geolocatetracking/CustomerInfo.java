/*
 * Holds one customer record as plain string fields that Gson fills from JSON and writes back to
 * JSON. The JSON keys come from each field's @SerializedName annotation, not from the Java field
 * name. Every field is a String with a public getter and setter and no logic, so no value is
 * parsed, validated or defaulted here, and a key missing from the JSON leaves its field null. The
 * class also implements Serializable with no declared serialVersionUID, so adding, removing or
 * retyping a field changes the computed one and older serialized instances stop reading back.
 */
package com.zendenia.geolocatetracking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description : Comprises of Information of a customer.
 */

public class CustomerInfo implements Serializable
{
    /**
     * The JSON key is "id". Changing the annotation string, not the field name, is what changes
     * the wire format, and the same holds for every annotated field below.
     */
    @SerializedName("id")
    private String azureRowId;

    /**
     * Carried under the key "__version". The class only stores and returns it, so whatever value
     * arrives is written out unchanged unless a setter replaces it.
     */
    @SerializedName("__version")
    private String rowVersion;

    /*
     * @SerializedName ... Map the wire-format field to the Java field.
     * Note the mapping of 'id' to 'azureRowId'.
     */
    @SerializedName("clientservice_id")
    private String clientServiceUserId;

    /**
     * customer_id is a separate key from id, so customerID and azureRowId are independent values
     * that nothing here keeps in step.
     */
    @SerializedName("customer_id")
    private String customerID;

    @SerializedName("employee_id")
    private String empId;

    @SerializedName("customer_name" )
    private String custName;

    /**
     * The creation status is free text; no fixed set of values is enforced.
     */
    @SerializedName("customer_creation_status" )
    private String cCreationstatus;
    /**
     * New and old building numbers are stored side by side as text, so a number sent as "12A"
     * keeps its letter.
     */
    @SerializedName("customer_building_new_no" )
    private String cBuildingNewNo;
    @SerializedName("customer_building_old_no" )
    private String cBuildingOldNo;
    @SerializedName("customer_building_name" )
    private String cBuildingName;

    @SerializedName("customer_street_name")
    private String cStreetName;

    @SerializedName("customer_landmark_type")
    private String cLandmarkType;

    @SerializedName("customer_landmark_name")
    private String cLandmarkName;

    /**
     * The two locality fields map to keys ending in _1 and _2 and are independent; nothing
     * requires the second to be empty when the first is.
     */
    @SerializedName("customer_locality_name_1")
    private String cLocalityName1;

    @SerializedName("customer_locality_name_2")
    private String cLocalityName2;

    @SerializedName("customer_city_name")
    private String cCity;

    /**
     * A postal code sent as the JSON string "00123" comes back as "00123", keeping its leading
     * zeros.
     */
    @SerializedName("customer_postal_code")
    private String cPostalCode;

    @SerializedName("customer_subdistrict_name")
    private String cSubdistrict;

    @SerializedName("customer_district_name")
    private String cDistrict;

    @SerializedName("customer_contact_landline")
    private String cLandline;

    @SerializedName("customer_contact_mobile")
    private String cMobile;

    /**
     * Location, accuracy and timestamp are three separate strings. Calling setcLocation leaves the
     * accuracy and timestamp as they were until their own setters are called.
     */
    @SerializedName("customer_location")
    private String cLocation;

    @SerializedName("customer_location_accuracy")
    private String cLocAccuracy;

    @SerializedName("customer_location_timestamp")
    private String cLocTimestamp;

    /**
     * The keys customer_field_1 to customer_field_5 map in order to cFiller1 to cFiller5, and this
     * class gives them no meaning.
     */
    @SerializedName("customer_field_1")
    private String cFiller1;

    @SerializedName("customer_field_2")
    private String cFiller2;

    @SerializedName("customer_field_3")
    private String cFiller3;

    @SerializedName("customer_field_4")
    private String cFiller4;

    @SerializedName("customer_field_5")
    private String cFiller5;


    /**
     * Getters return the stored reference directly; Strings are immutable, so a returned value
     * cannot change the record.
     */
    public String getAzureRowId() {
        return azureRowId;
    }

    /**
     * Setters assign without checks, so null or empty strings are stored as given. By default Gson
     * leaves null fields out of its output unless null serialization is enabled on its builder.
     */
    public void setAzureRowId(String azureRowId) {
        this.azureRowId = azureRowId;
    }

    public String getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(String rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getClientServiceUserId() {
        return clientServiceUserId;
    }

    public void setClientServiceUserId(String clientServiceUserId) {
        this.clientServiceUserId = clientServiceUserId;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getcCreationstatus() {
        return cCreationstatus;
    }

    public void setcCreationstatus(String cCreationstatus) {
        this.cCreationstatus = cCreationstatus;
    }

    public String getcBuildingNewNo() {
        return cBuildingNewNo;
    }

    public void setcBuildingNewNo(String cBuildingNewNo) {
        this.cBuildingNewNo = cBuildingNewNo;
    }

    public String getcBuildingOldNo() {
        return cBuildingOldNo;
    }

    public void setcBuildingOldNo(String cBuildingOldNo) {
        this.cBuildingOldNo = cBuildingOldNo;
    }

    public String getcBuildingName() {
        return cBuildingName;
    }

    public void setcBuildingName(String cBuildingName) {
        this.cBuildingName = cBuildingName;
    }

    public String getcStreetName() {
        return cStreetName;
    }

    public void setcStreetName(String cStreetName) {
        this.cStreetName = cStreetName;
    }

    public String getcLandmarkType() {
        return cLandmarkType;
    }

    public void setcLandmarkType(String cLandmarkType) {
        this.cLandmarkType = cLandmarkType;
    }

    public String getcLandmarkName() {
        return cLandmarkName;
    }

    public void setcLandmarkName(String cLandmarkName) {
        this.cLandmarkName = cLandmarkName;
    }

    public String getcLocalityName1() {
        return cLocalityName1;
    }

    public void setcLocalityName1(String cLocalityName1) {
        this.cLocalityName1 = cLocalityName1;
    }

    public String getcLocalityName2() {
        return cLocalityName2;
    }

    public void setcLocalityName2(String cLocalityName2) {
        this.cLocalityName2 = cLocalityName2;
    }

    public String getcCity() {
        return cCity;
    }

    public void setcCity(String cCity) {
        this.cCity = cCity;
    }

    public String getcPostalCode() {
        return cPostalCode;
    }

    public void setcPostalCode(String cPostalCode) {
        this.cPostalCode = cPostalCode;
    }

    public String getcSubdistrict() {
        return cSubdistrict;
    }

    public void setcSubdistrict(String cSubdistrict) {
        this.cSubdistrict = cSubdistrict;
    }

    public String getcDistrict() {
        return cDistrict;
    }

    public void setcDistrict(String cDistrict) {
        this.cDistrict = cDistrict;
    }

    public String getcLandline() {
        return cLandline;
    }

    public void setcLandline(String cLandline) {
        this.cLandline = cLandline;
    }

    public String getcMobile() {
        return cMobile;
    }

    public void setcMobile(String cMobile) {
        this.cMobile = cMobile;
    }

    public String getcLocation() {
        return cLocation;
    }

    public void setcLocation(String cLocation) {
        this.cLocation = cLocation;
    }

    public String getcLocAccuracy() {
        return cLocAccuracy;
    }

    public void setcLocAccuracy(String cLocAccuracy) {
        this.cLocAccuracy = cLocAccuracy;
    }

    public String getcLocTimestamp() {
        return cLocTimestamp;
    }

    public void setcLocTimestamp(String cLocTimestamp) {
        this.cLocTimestamp = cLocTimestamp;
    }

    public String getcFiller1() {
        return cFiller1;
    }

    public void setcFiller1(String cFiller1) {
        this.cFiller1 = cFiller1;
    }

    public String getcFiller2() {
        return cFiller2;
    }

    public void setcFiller2(String cFiller2) {
        this.cFiller2 = cFiller2;
    }

    public String getcFiller3() {
        return cFiller3;
    }

    public void setcFiller3(String cFiller3) {
        this.cFiller3 = cFiller3;
    }

    public String getcFiller4() {
        return cFiller4;
    }

    public void setcFiller4(String cFiller4) {
        this.cFiller4 = cFiller4;
    }

    public String getcFiller5() {
        return cFiller5;
    }

    /**
     * Like every setter, this one only assigns the field, and the change appears in JSON the next
     * time the object is serialized.
     */
    public void setcFiller5(String cFiller5) {
        this.cFiller5 = cFiller5;
    }
}
