/*
 * One idea card on a page: its text, author, column id, and well and editable flags. The page id
 * is kept both as text and as an indexed number.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;

@Preload
public interface ThinkElementEntity extends Entity
{
	/**
	 * Foreign key to the owning group, which GroupElementEntity.getIdeas follows back to list a
	 * group's ideas.
	 */
	GroupElementEntity getGroupElementEntity();

	void setGroupElementEntity(GroupElementEntity group);

	String getIdea();

	@StringLength(StringLength.UNLIMITED)
	void setIdea(String idea);

	UserEntity getUser();

	void setUser(UserEntity user);

	boolean getWell();

	void setWell(boolean isWell);

	String getColumnId();

	void setColumnId(String columnId);

	String getPageId();

	@StringLength(StringLength.UNLIMITED)
	void setPageId(String pageId);

	boolean getEditable();

	void setEditable(boolean canEdit);

	@Indexed
	long getNumericPageId();

	@Indexed
	void setNumericPageId(long numericPageId);
}
