/*
 * Active Objects entity in table NS_RETROS_TRAN that holds one unlimited-length text content
 * column besides the row id.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Deprecated
@Preload
@Table("NS_RETROS_TRAN")
public interface ConfluenceTaskTransactionEntity extends Entity
{

	String getContent();

	@StringLength(StringLength.UNLIMITED)
	void setContent(String content);
}
