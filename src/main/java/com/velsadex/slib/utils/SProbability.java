/*
 * Makes chance-based choices from the current millisecond clock rather than a random generator.
 * hit is a percentage test, and elect picks an index weighted by the integer list given to the
 * constructor.
 */
package com.velsadex.slib.utils;

import java.util.List;

public class SProbability {
    private final static String TAG = "SProbability";
    private final static boolean DEBUG = false;

    private List<Integer> mMembers;

    public SProbability(List<Integer> members) {
        mMembers = members;
    }

    public static boolean hit(int byProbability) {
        if (byProbability < 0 || byProbability > 100)
            throw new IllegalArgumentException("Illegal argument of probability. [0, 100]");
        long nowMillis = System.currentTimeMillis();
        // 0 never hits and 100 always hits.
        return (nowMillis % 100) < byProbability;
    }

    public int elect() {
        if (mMembers == null || mMembers.size() <= 1)
            return 0;

        long nowMillis = System.currentTimeMillis();

        long probSum = 0;
        for (Integer member: mMembers) {
            probSum += member;
        }

        if (probSum <= 0)
            return 0;

        // With weights [1, 3] the sum is 4, so offset 0 selects index 0 and offsets 1 to 3 select
        // index 1.
        long offset = nowMillis % probSum;

        for (int i = 0; i < mMembers.size(); i ++) {
            offset -= mMembers.get(i);
            if (offset < 0) {
                return i;
            }
        }

        return 0;
    }
}
