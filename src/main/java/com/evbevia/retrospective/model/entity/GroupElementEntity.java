/*
 * A group of ideas on a retrospective page, with a description, a grouped flag, a vote total and
 * the page id as text and as an indexed number. Ideas, votes and action items are not columns
 * here: each one-to-many getter loads the rows of that type whose foreign key references this
 * group.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;

@Preload
public interface GroupElementEntity extends Entity
{
	String getDescription();

	@StringLength(StringLength.UNLIMITED)
	void setDescription(String description);

	@OneToMany
	ThinkElementEntity[] getIdeas();

	boolean getGrouped();

	void setGrouped(boolean grouped);

	int getVotes();

	void setVotes(int votes);

	@OneToMany
	VoteEntity[] getVoteList();

	@OneToMany
	ActionItemEntity[] getActionItems();

	String getPageId();

	@StringLength(StringLength.UNLIMITED)
	void setPageId(String pageId);

	String getUserKeys();

	@StringLength(StringLength.UNLIMITED)
	void setUserKeys(String userKeys);

	/**
	 * Per-user vote counts kept as one unlimited-length string, which the setter names json. It
	 * sits apart from both the votes total and the VoteEntity rows.
	 */
	String getVotesPerUser();

	@StringLength(StringLength.UNLIMITED)
	void setVotesPerUser(String json);

	@Indexed
	long getNumericPageId();

	@Indexed
	void setNumericPageId(long numericPageId);
}
