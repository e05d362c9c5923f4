/*
 * One user's vote count on a group, keyed by user key text and a foreign key to the group.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;

public interface VoteEntity extends Entity
{
	GroupElementEntity getGroup();

	void setGroup(GroupElementEntity group);

	String getUserKey();

	void setUserKey(String userKey);

	int getVotes();

	void setVotes(int votes);
}
