package com.evbevia.retrospective.model;

/**
 * Storage-format markup listing action items as inline tasks.
 */
public class ConfluenceTasks {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
