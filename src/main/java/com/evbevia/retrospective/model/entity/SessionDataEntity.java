/*
 * Per-page session state: a completion date kept as text, the current view name, and the index of
 * the group under discussion, with the page id stored three ways.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;

@Preload
public interface SessionDataEntity extends Entity
{
    String getCompletionDate();
    void setCompletionDate(String date);

    String getViewName();
    void setViewName(String viewName);

    String getPageId();
    void setPageId(String pageId);

    /**
     * This copy of the page id has unlimited length, unlike the default-length pageId above. Here
     * the length annotation sits on the getter, not the setter.
     */
    @StringLength(StringLength.UNLIMITED)
    String getPageIdUnlimited();
    void setPageIdUnlimited(String pageId);

    int getDiscussGroupIndex();
    void setDiscussGroupIndex(int value);

    @Indexed
    long getNumericPageId();

    @Indexed
    void setNumericPageId(long numericPageId);

}
