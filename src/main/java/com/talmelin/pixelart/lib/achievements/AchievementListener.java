/*
 * Callbacks from AchievementManager: one after a sync pass, one once both id lists are loaded.
 */
package com.talmelin.pixelart.lib.achievements;

import java.util.ArrayList;

public interface AchievementListener {
    void onAchievementSyncEnded(ArrayList<String> completedAchievement, ArrayList<String> receivedAchievement);

    void onAchievementsLoaded(ArrayList<String> completedAchievement, ArrayList<String> receivedAchievement);
}
