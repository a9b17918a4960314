/*
 * Gson model for a server-settings record, holding an IP address, server name, URL, sender id,
 * server key and logo URL. Each field is filled from the upper-case JSON key in its
 * @SerializedName, and the accessors only read and write these fields. It implements Serializable,
 * so it can be put in an Intent extra or a Bundle.
 */
package com.welratec.btrackdriver.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivationItem implements Serializable {
    /**
     * The logo accessors come before the field declarations; they return null when the response
     * had no LOGOURL.
     */
    public String getLogourl() {
        return logourl;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    /**
     * The keys must match the JSON exactly, including case; a key missing from the response leaves
     * its field null.
     */
    @SerializedName("IPADDRESS")
    private String ipaddress;
    @SerializedName("SERVERNAME")
    private String servername;
    @SerializedName("SERVERURL")
    private String serverurl;
    @SerializedName("SENDERID")
    private String senderid;
    @SerializedName("SERVERKEY")
    private String serverkey;
    @SerializedName("LOGOURL")
    private String logourl;

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getServerkey() {
        return serverkey;
    }

    public void setServerkey(String serverkey) {
        this.serverkey = serverkey;
    }

}
