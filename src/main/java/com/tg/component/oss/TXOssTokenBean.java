/*
 * Holds one temporary credential set returned by the getTmpSecret request: bucket, region, session
 * token, secret id and key, and the validity window. TXOssManager reads it to set the region,
 * build TXSessionCredentialProvider and name the bucket for every transfer.
 */
package com.tg.component.oss;

public class TXOssTokenBean {
    private String bucket_name;

    private String region_name;

    private String session_token;

    /**
     * start_time and expired_time are epoch seconds stored as int; isExpired compares expired_time
     * with the current milliseconds divided by 1000.
     */
    private int start_time;

    private int expired_time;

    private String tmp_secret_id;

    private String tmp_secret_key;

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public String getTmp_secret_key() {
        return tmp_secret_key;
    }

    public void setTmp_secret_key(String tmp_secret_key) {
        this.tmp_secret_key = tmp_secret_key;
    }

    public int getExpired_time() {
        return expired_time;
    }

    public void setExpired_time(int expired_time) {
        this.expired_time = expired_time;
    }

    public String getTmp_secret_id() {
        return tmp_secret_id;
    }

    public void setTmp_secret_id(String tmp_secret_id) {
        this.tmp_secret_id = tmp_secret_id;
    }
}
