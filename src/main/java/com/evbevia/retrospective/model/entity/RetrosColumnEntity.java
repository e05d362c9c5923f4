/*
 * One board column of a retrospective's settings in table NS_RETROS_COLUMN. It holds an id,
 * content and color, and a foreign key to its RetrosSettingsEntity.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("NS_RETROS_COLUMN")
public interface RetrosColumnEntity extends Entity
{
	String getColumnId();

	/**
	 * The column id is limited to 15 characters, unlike the unlimited-length text columns, so
	 * callers must keep ids within that length.
	 */
	@StringLength(15)
	void setColumnId(String columnId);

	String getContent();

	@StringLength(StringLength.UNLIMITED)
	void setContent(String content);


	String getColor();

	@StringLength(StringLength.UNLIMITED)
	void setColor(String color);

	RetrosSettingsEntity getSettingsEntity();

	void setSettingsEntity(RetrosSettingsEntity settingsEntity);

}
