/*
 * A retrospective user in table NS_RETROS_USER, with the shared user columns and a disconnected
 * flag. Ideas and action items are the rows whose user foreign key points here.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("NS_RETROS_USER")
public interface UserEntity extends Entity, BaseUserEntity
{
	@OneToMany
	ThinkElementEntity[] getIdeas();

	@OneToMany
	ActionItemEntity[] getActions();

	boolean getDisconnected();

	void setDisconnected(boolean disconnected);
}
