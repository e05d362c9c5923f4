/*
 * A user's presence in a session, in table NS_RETROS_SESSION. It holds the shared user columns
 * plus participant, connected, moderator and ready flags, and a last-seen time stored as a long.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("NS_RETROS_SESSION")
public interface SessionUserEntity extends Entity, BaseUserEntity
{
	boolean getIsParticipant();

	void setIsParticipant(boolean isParticipant);

	boolean getIsConnected();

	void setIsConnected(boolean isConnected);

	boolean getIsModerator();

	void setIsModerator(boolean isModerator);

	boolean getIsReady();

	void setIsReady(boolean value);

	void setLastSeen(long date);

	long getLastSeen();
}
