package com.evbevia.retrospective.model.pojo;

/**
 * The content of a Confluence task.
 */
public class ConfluenceTask {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
