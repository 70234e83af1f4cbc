/*
 * Builds one payload made of a DeviceInfo block and a list of RequestItem entries. Creating a
 * holder creates its DeviceInfo at once, and that constructor reads the SDK token, a device
 * fingerprint, Build values and several static AuthBuilder fields. Each RequestItem records one
 * event with a type, name, JSON data, times and level, and callers append items to the list that
 * getItems returns.
 */
package com.lorritor.model;

import android.os.Build;

import com.lorritor.SdkUtils;
import com.lorritor.common.DeviceFingerprint;
import com.lorritor.config.AuthBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RequestHolder {

    /**
     * Created with the holder, so the AuthBuilder and SdkUtils values are read when the holder is
     * constructed, not when it is sent.
     */
    private DeviceInfo settings = new DeviceInfo();
    /**
     * Starts as an empty, mutable ArrayList. setItems replaces it with whatever list is passed,
     * including null.
     */
    private List<RequestItem> items = new ArrayList<>();

    public DeviceInfo getSettings() {
        return settings;
    }

    public void setSettings(DeviceInfo settings) {
        this.settings = settings;
    }

    public List<RequestItem> getItems() {
        // Returns the live list rather than a copy, so adding to the result changes this holder.
        return items;
    }

    public void setItems(List<RequestItem> items) {
        this.items = items;
    }

    /**
     * Describes one event. Each field starts null or zero until a setter runs.
     */
    public static class RequestItem {
        private String type;
        private String name;
        private JsonObject data;
        private long startTime;
        private long endTime;
        /**
         * Stored as given. Nothing in this class derives it from startTime and endTime, so the
         * three values can disagree.
         */
        private long duration;
        private String eventName;
        private String level;
        private long timestamp;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public JsonObject getData() {
            return data;
        }

        public void setData(JsonObject data) {
            this.data = data;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        /**
         * level and timestamp have only setters, so they cannot be read back through this class.
         */
        public void setLevel(String level) {
            this.level = level;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Carries device, SDK and session identifiers. The field initializers run before the
     * constructor body, so requestId, partnerOrderNo, extraParam, merchantKey and appKey are
     * captured from AuthBuilder first, and then the constructor sets bizId and the rest.
     */
    public static class DeviceInfo {

        private String sdkToken;
        private String bizId;
        private String version;
        private String requestId = AuthBuilder.requestId;


        private String brand;
        private String model;
        private String osVersion;
        /**
         * gps, network, timestamp and sdkName are not set by the constructor. They stay null or 0
         * until their setters run.
         */
        private String gps;
        private String fingerprint;

        private String network;
        private String os;
        private long timestamp;
        private String partnerOrderNo = AuthBuilder.partnerOrderNo;
        private String extraParam = AuthBuilder.extraParam;
        private String merchantKey = AuthBuilder.merchantKey;
        private String appKey = AuthBuilder.appKey;
        private String sdkName;

        /**
         * Calls SdkUtils.getSdkToken and DeviceFingerprint.getFingerprint each time a DeviceInfo
         * is created, so the values reflect those sources at that moment.
         */
        public DeviceInfo() {
            sdkToken = SdkUtils.getSdkToken();
            // A fixed string set for each instance. setVersion can replace it afterwards.
            version = "V4.3.LL190722.20190725";
            this.bizId = AuthBuilder.bizId;
            this.os = "android";
            this.fingerprint = DeviceFingerprint.getFingerprint();
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
            // The string concatenation turns the API level int into a decimal String, so API level
            // 28 becomes "28".
            this.osVersion = "" + Build.VERSION.SDK_INT;
        }

        public String getSdkToken() {
            return sdkToken;
        }

        public void setSdkToken(String sdkToken) {
            this.sdkToken = sdkToken;
        }

        public String getBizId() {
            return bizId;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        /**
         * The session id is the bizId the server gave the session.
         */
        public String getSessionId() {
            return bizId;
        }

        /**
         * Writes bizId itself, so getBizId returns the new value afterwards and the value from
         * AuthBuilder is lost.
         */
        public void setSessionId(String sessionId) {
            this.bizId = sessionId;
        }

        public String getSdkName() {
            return sdkName;
        }

        public void setSdkName(String sdkName) {
            this.sdkName = sdkName;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public String getGps() {
            return gps;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public void setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }
    }
}
