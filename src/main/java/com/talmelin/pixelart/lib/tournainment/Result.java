/*
 * Bean pairing a user id with an integer time.
 */
package com.talmelin.pixelart.lib.tournainment;

public class Result {
    private String userId;
    private int time;

    public Result() {
    }

    /**
     * Copies both fields, so the copy shares the user id string, which is immutable.
     */
    public Result(Result result) {
        this.userId = result.userId;
        this.time = result.time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
