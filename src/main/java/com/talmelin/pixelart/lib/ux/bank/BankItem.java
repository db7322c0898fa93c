/*
 * Describes one shop item: id, name, price as display text, reward type and count, and integers
 * for an image and a background colour. All of these are fixed at construction.
 */
package com.talmelin.pixelart.lib.ux.bank;

public class BankItem {
    /**
     * The three kinds of reward an item can give. Their lower-case constant names are the strings
     * name() returns and valueOf accepts.
     */
    public enum RewardType { diamond, ticket, fill }

    private String id;
    private String name;
    /**
     * Kept as text, so no arithmetic is done on the price here.
     */
    private String price;
    private RewardType rewardType;
    private int image;
    private int count;
    private int backgroundColor;

    public BankItem(String id, String name, String price, RewardType rewardType, int image, int count, int backgroundColor) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.rewardType = rewardType;
        this.image = image;
        this.count = count;
        this.backgroundColor = backgroundColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public RewardType getRewardType() {
        return rewardType;
    }

    public int getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
