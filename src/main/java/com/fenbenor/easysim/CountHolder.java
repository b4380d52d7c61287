/*
 * Mutable holder for two count maps: a flat string-to-count map, and a map from an integer key to
 * such a string map.
 */
package com.fenbenor.easysim;

import java.util.HashMap;

public class CountHolder {
    /**
     * Both fields stay null until their setters run, and the getters return the stored maps
     * themselves, so edits through them show here.
     */
    private HashMap<String, Integer> stringCounts;
    private HashMap<Integer, HashMap<String, Integer>> groupedCounts;

    public HashMap<String, Integer> getStringCounts() {
        return stringCounts;
    }

    public void setStringCounts(HashMap<String, Integer> stringCounts) {
        this.stringCounts = stringCounts;
    }

    public HashMap<Integer, HashMap<String, Integer>> getGroupedCounts() {
        return groupedCounts;
    }

    public void setGroupedCounts(HashMap<Integer, HashMap<String, Integer>> groupedCounts) {
        this.groupedCounts = groupedCounts;
    }
}
