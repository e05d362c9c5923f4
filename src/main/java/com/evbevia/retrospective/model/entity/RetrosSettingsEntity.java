/*
 * Per-retrospective settings in table NS_RETROS_SETTINGS: vote limits per player and per card,
 * anonymous-player and template flags, preset moderator and creator user keys, a linked format,
 * and the page and space. Its board columns are the RetrosColumnEntity rows that point back here.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("NS_RETROS_SETTINGS")
public interface RetrosSettingsEntity extends Entity
{
	@OneToMany
	RetrosColumnEntity[] getColumns();

	void setVotesPerPlayer(int votesPerPlayer);

	int getVotesPerPlayer();

	void setVotesAllowedPerCard(int votesAllowedPerCard);

	int getVotesAllowedPerCard();

	void setAnonymousPlayersAllowed(boolean allowed);

	boolean getAnonymousPlayersAllowed();

	@StringLength(StringLength.UNLIMITED)
	void setPresetModeratorUserKey(String userKey);

	String getPresetModeratorUserKey();

	boolean getIsTemplate();

	void setIsTemplate(boolean isTemplate);

	String getCreatorUserKey();

	@StringLength(StringLength.UNLIMITED)
	void setCreatorUserKey(String userKey);

	FormatEntity getFormat();

	void setFormat(FormatEntity format);

	/**
	 * The page id is a boxed Long, so it can be null, unlike the primitive long page ids in the
	 * other entities.
	 */
	Long getPageId();

	void setPageId(Long pageId);

	String getSpaceKey();

	void setSpaceKey(String spaceKey);
}
