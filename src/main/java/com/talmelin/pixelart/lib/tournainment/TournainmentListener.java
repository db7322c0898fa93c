/*
 * Receives the asynchronous results of the tournament loading chain: the scores, the running
 * state, the image ids, this user's prize and each player's name.
 */
package com.talmelin.pixelart.lib.tournainment;

import java.util.ArrayList;

public interface TournainmentListener {
    void onResultLoaded(ArrayList<Result> results);

    void onTournainmentStateLoaded(boolean isInProcess);

    void onTournainmentImagesLoaded(ArrayList<String> imagesIds);

    void onPrizeLoaded(Prize prize);

    void onUserNameLoaded(String userId, String userName);

}
