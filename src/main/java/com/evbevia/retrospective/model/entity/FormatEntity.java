/*
 * A named board format in table NS_Format. Its columns are the FormatColumnEntity rows whose
 * format foreign key points at this row.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("NS_Format")
public interface FormatEntity extends Entity
{
	String getName();

	@NotNull
	void setName(String name);

	@OneToMany
	FormatColumnEntity[] getFormatColumns();
}
