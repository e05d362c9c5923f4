/*
 * Columns shared by the user and session-user entities, which extend both this interface and
 * Entity. It does not extend Entity itself, so it has no table of its own, and each column here
 * appears in both of those tables.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;

public interface BaseUserEntity
{
	String getUserKey();

	@StringLength(StringLength.UNLIMITED)
	void setUserKey(String userKey);

	String getName();

	@StringLength(StringLength.UNLIMITED)
	void setName(String name);

	String getFullName();

	@StringLength(StringLength.UNLIMITED)
	void setFullName(String fullName);

	String getPageId();

	@StringLength(StringLength.UNLIMITED)
	void setPageId(String pageId);

	String getImageUri();

	@StringLength(StringLength.UNLIMITED)
	void setImageUri(String imageUri);

	@Indexed
	long getNumericPageId();

	@Indexed
	void setNumericPageId(long numericPageId);
}
