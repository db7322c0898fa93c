/*
 * Bean for one rating row: a user id, a player name and a count.
 */
package com.talmelin.pixelart.lib.ux.rating;

public class RatingCell {
    private String userId;
    private String playerName = null;
    /**
     * Starts at -1, with the name null, so a row whose values were never set differs from a count
     * of zero.
     */
    private int count = -1;

    public RatingCell() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
