/*
 * One column of a board format, with a foreign key to its FormatEntity, whose one-to-many getter
 * lists these rows.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("NS_Format_Column")
public interface FormatColumnEntity extends Entity
{
	String getContent();

	/**
	 * NotNull makes content, and likewise color, a required column, so rows need a value when
	 * inserted.
	 */
	@NotNull
	@StringLength(StringLength.UNLIMITED)
	void setContent(String content);

	String getColor();

	@NotNull
	@StringLength(StringLength.UNLIMITED)
	void setColor(String color);

	FormatEntity getFormatEntity();

	void setFormatEntity(FormatEntity formatEntity);
}
