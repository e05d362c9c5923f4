/*
 * Request body wrapper carrying the single think element to be grouped; the no-arg constructor
 * leaves it null until set.
 */
package com.evbevia.retrospective.model;

public class GroupIdeaRequest {

    private ThinkElement thinkElement;
    
    public GroupIdeaRequest(){}
    
    public void setThinkElement(ThinkElement thinkElement) {
        this.thinkElement = thinkElement;
    }

    public ThinkElement getThinkElement() {
        return thinkElement;
    }
}
