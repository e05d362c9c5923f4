/*
 * Plain holder for six int settings: a session interval, one interval for each of the think,
 * group, discuss and summary stages, and a summary stop-after value. Nothing here checks ranges or
 * relates the values to each other, and any field never set reads as 0.
 */
package com.evbevia.retrospective.model;

public class GlobalSettings {
	private int sessionInterval;
        private int thinkInterval;
        private int groupInterval;
        private int discussInterval;
        private int summaryInterval;
        /**
         * Stored like the intervals, with no check against summaryInterval or any other field.
         */
        private int summaryStopAfter;
	public void setSessionInterval(int sessionInterval) {
		this.sessionInterval = sessionInterval;
	}
	public int getSessionInterval(){
		return sessionInterval;
	}

    public int getThinkInterval() {
        return thinkInterval;
    }

    public void setThinkInterval(int thinkInterval) {
        this.thinkInterval = thinkInterval;
    }

    public int getGroupInterval() {
        return groupInterval;
    }

    public void setGroupInterval(int groupInterval) {
        this.groupInterval = groupInterval;
    }

    public int getDiscussInterval() {
        return discussInterval;
    }

    public void setDiscussInterval(int discussInterval) {
        this.discussInterval = discussInterval;
    }

    public int getSummaryInterval() {
        return summaryInterval;
    }

    public void setSummaryInterval(int summaryInterval) {
        this.summaryInterval = summaryInterval;
    }

    public int getSummaryStopAfter() {
        return summaryStopAfter;
    }

    public void setSummaryStopAfter(int summaryStopAfter) {
        this.summaryStopAfter = summaryStopAfter;
    }
}
