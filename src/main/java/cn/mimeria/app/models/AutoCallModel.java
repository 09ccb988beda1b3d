package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * Holds a clue together with a position and a retry marker. The constructor sets all three and
 * does not check clue for null.
 */
public class AutoCallModel implements Serializable {

    private ClueModel clue;
    private int position;
    private int retry; // 重拨标记

    public AutoCallModel(ClueModel clue, int position, int retry) {
        this.clue = clue;
        this.position = position;
        this.retry = retry;
    }

    public ClueModel getClue() {
        return clue;
    }

    public void setClue(ClueModel clue) {
        this.clue = clue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }
}
