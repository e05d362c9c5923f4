/*
 * Links a page id to a template uuid and a retro id in table NS_RSST. All three are plain long
 * columns, not foreign keys.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("NS_RSST")
public interface RetrosSettingsTemplateEntity extends Entity {

    void setPageId(long pageId);

    long getPageId();

    void setUuidTemplate(long uuidTemplate);

    long getUuidTemplate();

    void setRetroId(long retroId);

    long getRetroId();

}
