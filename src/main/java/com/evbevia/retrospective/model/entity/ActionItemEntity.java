/*
 * Active Objects entity for an action item: its description, completion flag, a foreign key to the
 * group element it belongs to, and a foreign key to an assignee user.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;

@Preload
public interface ActionItemEntity extends Entity {

    GroupElementEntity getGroupElement();

    void setGroupElement(GroupElementEntity element);

    String getDescription();

    @StringLength(StringLength.UNLIMITED)
    void setDescription(String description);

    boolean getComplete();

    void setComplete(boolean complete);

    UserEntity getAssigneeUser();

    void setAssigneeUser(UserEntity user);

    String getPageId();

    @StringLength(StringLength.UNLIMITED)
    void setPageId(String pageId);

    /**
     * Numeric copy of the page id with an index on it, for page lookups alongside the
     * unlimited-length text page id.
     */
    @Indexed
    long getNumericPageId();

    @Indexed
    void setNumericPageId(long numericPageId);
}
