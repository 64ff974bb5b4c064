/*
 * Holds a randomised loop's next computed date string and its remaining interval, under an id
 * built by prefixing "loop_".
 */
package de.zaltafen.sensqdroid.System;

public class RandomisedLoopState {
    private int remainingInterval;
    private String nextComputedDate;
    private String id = "loop_";

    public RandomisedLoopState(String id, String nextComputedDate, int remainingInterval){
        this.nextComputedDate = nextComputedDate;
        this.remainingInterval = remainingInterval;
        // The prefix from the field initialiser is kept, so an id of "3" yields "loop_3".
        this.id = this.id + id;
    }

    public int getRemainingInterval() {
        return remainingInterval;
    }

    public String getNextComputedDate() {
        return nextComputedDate;
    }

    public String getId() {
        return id;
    }
}
