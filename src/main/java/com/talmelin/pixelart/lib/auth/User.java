/*
 * Holds one player's profile and counters as a bean that Firebase maps to and from the node
 * Users/<id> through its getters and setters. Counters change locally through add methods that
 * apply a signed delta and clamp at zero. Each save method writes a single child key with the
 * current local value. Setting or adding alone never touches the database, so callers change a
 * value first and then save it.
 */
package com.talmelin.pixelart.lib.auth;

import com.google.firebase.database.FirebaseDatabase;

public class User {

    /**
     * Values stored in userType; AuthManager gives new records TYPE_USER.
     */
    public static String TYPE_ADMIN = "admin";
    public static String TYPE_USER = "user";

    private String id;
    private String name;
    private String mail;
    private String registryTime;
    private String lastEnterTime;

    /**
     * Offset string such as +05:30 produced by AuthManager.timeZone when the record is created.
     */
    private String GMT;

    private int starCount;
    private int xpCount;
    private int diamondCount;
    /**
     * The no-arg constructor runs before Firebase fills fields from a snapshot, so a stored record
     * missing ticketCount or fillCount keeps 1 or 20.
     */
    private int ticketCount = 1;
    private int avatarIndex;

    private int tournainmentVictoryCount;
    private int productBuyCount;
    private int imageColorCount;
    private int fillUsingCount;
    private int fillCount = 20;
    private int arcadeImage = 0;

    private String userType;

    /**
     * Required by Firebase to build instances from snapshots.
     */
    public User(){

    }

    /**
     * Copies identity, times, avatar, star and diamond counts, the statistic counters, GMT and
     * type; xpCount, ticketCount and arcadeImage keep their initializer values of 0, 1 and 0.
     */
    public User(User user){
        this.id = user.getId();
        this.name = user.getName();
        this.mail = user.getMail();
        this.avatarIndex = user.getAvatarIndex();

        this.registryTime = user.getRegistryTime();
        this.lastEnterTime = user.getLastEnterTime();

        this.starCount = user.getStarCount();
        this.diamondCount = user.getDiamondCount();

        this.tournainmentVictoryCount = user.getTournainmentVictoryCount();
        this.productBuyCount = user.getProductBuyCount();
        this.imageColorCount = user.getImageColorCount();
        this.fillUsingCount = user.getFillUsingCount();
        this.fillCount = user.getFillCount();

        this.GMT = user.getGMT();

        this.userType = user.getUserType();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes only the name child of Users/<id>, leaving other stored fields as they are; the write
     * is not awaited.
     */
    public void saveNameInDatabase(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("name")
                .setValue(this.name);
    }


    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getRegistryTime() {
        return registryTime;
    }

    public void setRegistryTime(String registryTime) {
        this.registryTime = registryTime;
    }

    public String getLastEnterTime() {
        return lastEnterTime;
    }

    public void setLastEnterTime(String lastEnterTime) {
        this.lastEnterTime = lastEnterTime;
    }

    public String getGMT() {
        return GMT;
    }

    public void setGMT(String GMT) {
        this.GMT = GMT;
    }

    public int getDiamondCount() {
        return diamondCount;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    /**
     * Adds a signed delta and floors the result at zero, so with 5 stars addStar(-8) leaves 0, not
     * -3.
     */
    public void addStar(int count){
        this.starCount += count;

        if (this.starCount < 0){
            this.starCount = 0;
        }
    }

    /**
     * Stores the current local value, so call it after addStar or setStarCount; it replaces
     * whatever the database held for starCount.
     */
    public void saveStarCountToDatabase(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("starCount")
                .setValue(this.getStarCount());
    }

    public void setDiamondCount(int diamondCount) {
        this.diamondCount = diamondCount;
    }

    /**
     * Same clamp as addStar: 3 diamonds plus -3 gives 0, and plus -4 also gives 0.
     */
    public void addDiamond(int count){
        this.diamondCount += count;

        if (this.diamondCount < 0){
            this.diamondCount = 0;
        }
    }

    public void saveDiamondCountToDatabase(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("diamondCount")
                .setValue(this.getDiamondCount());
    }



    public int getXpCount() {
        return xpCount;
    }

    public void setXpCount(int xpCount) {
        this.xpCount = xpCount;
    }

    /**
     * Same delta rule, e.g. 10 XP with addXp(-2) gives 8.
     */
    public void addXp(int count){
        this.xpCount += count;

        if (this.xpCount < 0){
            this.xpCount = 0;
        }
    }

    public void saveXpCountToDatabase(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("xpCount")
                .setValue(this.getXpCount());
    }




    public int getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    /**
     * From the default of 1, addTicket(-1) gives 0, and a second addTicket(-1) stays at 0.
     */
    public void addTicket(int count){
        this.ticketCount += count;

        if (this.ticketCount < 0){
            this.ticketCount = 0;
        }
    }

    public void saveTicketCountToDatabase(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("ticketCount")
                .setValue(this.getTicketCount());
    }





    public int getAvatarIndex() {
        return avatarIndex;
    }

    public void setAvatarIndex(int avatarIndex) {
        this.avatarIndex = avatarIndex;
    }

    /**
     * avatarIndex has no add method; it is set directly and then saved with this call.
     */
    public void saveAvatarIndexInDatabase(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("avatarIndex")
                .setValue(this.getAvatarIndex());
    }


    
    public int getTournainmentVictoryCount() {
        return tournainmentVictoryCount;
    }

    public void setTournainmentVictoryCount(int tournainmentVictoryCount) {
        this.tournainmentVictoryCount = tournainmentVictoryCount;
    }

    /**
     * The parameter is a delta added to the field, not a new total, even though it shares the
     * field's name; a negative result clamps to 0.
     */
    public void addTournainmentVictory(int tournainmentVictoryCount) {
        this.tournainmentVictoryCount += tournainmentVictoryCount;

        if (this.tournainmentVictoryCount < 0) {
            this.tournainmentVictoryCount = 0;
        }
    }

    /**
     * The child key must match the getter's property name so the next snapshot read maps back into
     * this field.
     */
    public void saveTournainmentVictoryCount(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("tournainmentVictoryCount")
                .setValue(this.getTournainmentVictoryCount());
    }

    public int getProductBuyCount() {
        return productBuyCount;
    }

    public void setProductBuyCount(int productBuyCount) {
        this.productBuyCount = productBuyCount;
    }

    /**
     * Delta, not a total; e.g. 2 purchases plus 1 gives 3.
     */
    public void addProductBuy(int productBuyCount) {
        this.productBuyCount += productBuyCount;

        if (this.productBuyCount < 0) {
            this.productBuyCount = 0;
        }
    }

    public void saveProductBuyCount(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("productBuyCount")
                .setValue(this.getProductBuyCount());
    }


    
    public int getImageColorCount() {
        return imageColorCount;
    }

    public void setImageColorCount(int imageColorCount) {
        this.imageColorCount = imageColorCount;
    }

    /**
     * Same delta-and-clamp rule as the other counters.
     */
    public void addImageColor(int imageColorCount) {
        this.imageColorCount += imageColorCount;

        if (this.imageColorCount < 0) {
            this.imageColorCount = 0;
        }
    }

    public void saveImageColorCount(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("imageColorCount")
                .setValue(this.getImageColorCount());
    }


    
    public int getFillUsingCount() {
        return fillUsingCount;
    }

    public void setFillUsingCount(int fillUsingCount) {
        this.fillUsingCount = fillUsingCount;
    }

    /**
     * Same delta-and-clamp rule as the other counters.
     */
    public void addFillUsing(int fillUsingCount) {
        this.fillUsingCount += fillUsingCount;

        if (this.fillUsingCount < 0) {
            this.fillUsingCount = 0;
        }
    }

    public void saveFillUsingCount(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("fillUsingCount")
                .setValue(this.getFillUsingCount());
    }


    
    public int getFillCount() {
        return fillCount;
    }

    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
    }

    /**
     * New records start at 20, so addFill(-25) on that default gives 0, and addFill(-3) gives 17.
     */
    public void addFill(int fillCount) {
        this.fillCount += fillCount;

        if (this.fillCount < 0) {
            this.fillCount = 0;
        }
    }

    public void saveFillCount(){
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("fillCount")
                .setValue(this.getFillCount());
    }


    /**
     * No add method and no clamp: any int, negative included, is kept and saved as given.
     */
    public int getArcadeImage() {
        return arcadeImage;
    }

    public void setArcadeImage(int arcadeImage) {
        this.arcadeImage = arcadeImage;
    }

    public void saveArcadeImage() {
        FirebaseDatabase.getInstance().getReference("Users")
                .child(this.getId())
                .child("arcadeImage")
                .setValue(this.getArcadeImage());
    }

    /**
     * Holds TYPE_USER for records created by AuthManager; TYPE_ADMIN is the other defined value.
     */
    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
