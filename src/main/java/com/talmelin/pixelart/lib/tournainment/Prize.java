/*
 * Bean recording diamond, ticket and fill counts for one user id. Each count starts at zero and
 * changes only through its setter.
 */
package com.talmelin.pixelart.lib.tournainment;

public class Prize {
    private String userId;
    private int diamond;
    private int ticket;
    private int fill;

    public Prize() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public int getFill() {
        return fill;
    }

    public void setFill(int fill) {
        this.fill = fill;
    }
}
