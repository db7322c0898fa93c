/*
 * Holds one achievement's fixed data and two changeable flags, completed and received. The fixed
 * data is set only through the nested Builder, and the flags through their public setters. A
 * Builder fills a single Achievement in place, and build returns that same instance.
 */
package com.talmelin.pixelart.lib.achievements;

public class Achievement {
    private String id;
    private String name;
    private String description;
    private int icon;
    private int count;
    private int reward;
    /**
     * Both flags start false, and nothing here ties them together, so received can be set without
     * completed.
     */
    private boolean completed;
    private boolean received;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public int getReward() {
        return reward;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    /**
     * Writes straight into the one instance it creates, and build returns that instance without a
     * copy. A setter called after build still changes the returned object, and a second build
     * returns the same object.
     */
    public static class Builder {
        private Achievement a = new Achievement();

        public Builder setId(String id) {
            a.id = id;
            return this;
        }

        public Builder setName(String name) {
            a.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            a.description = description;
            return this;
        }

        public Builder setIcon(int icon) {
            a.icon = icon;
            return this;
        }

        public Builder setCount(int count) {
            a.count = count;
            return this;
        }

        public Builder setReward(int reward) {
            a.reward = reward;
            return this;
        }

        public Achievement build() {
            return a;
        }
    }
}
