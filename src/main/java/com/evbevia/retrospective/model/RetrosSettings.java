/*
 * Holds the configuration of one retrospective: its columns and their colors, voting limits,
 * whether anonymous players may join, moderator and creator user keys, a template flag, a format
 * id and its own id. Values are stored as given; nothing here checks that limits are positive or
 * that color keys match the columns.
 */
package com.evbevia.retrospective.model;

import java.util.Map;

public class RetrosSettings {

	public static final String DYNAMIC_MODERATOR = "RETROS_DYNAMIC_MODERATOR";

	private RetrosColumn[] columns;
	/**
	 * Both vote limits are plain ints, 0 until set, and no link between them is enforced here.
	 */
	private int votesPerPlayer;
	private int votesAllowedPerCard;
	private boolean anonymousPlayersAllowed;
	private String presetModeratorUserKey;
	private Map<String, String> columnColors;
	private boolean isTemplate;
	private String creatorUserKey;
	/**
	 * Integer, so the format can be absent and stay null, unlike id, which reads 0 until set.
	 */
	private Integer formatId;
	private int id;

	public RetrosColumn[] getColumns() {
		return columns;
	}

	public void setColumns(RetrosColumn[] columns) {
		this.columns = columns;
	}

	public int getVotesPerPlayer() {
		return votesPerPlayer;
	}

	public void setVotesPerPlayer(int votesPerPlayer) {
		this.votesPerPlayer = votesPerPlayer;
	}

	public int getVotesAllowedPerCard() {
		return votesAllowedPerCard;
	}

	public void setVotesAllowedPerCard(int votesAllowedPerCard) {
		this.votesAllowedPerCard = votesAllowedPerCard;
	}

	public boolean isAnonymousPlayersAllowed() {
		return anonymousPlayersAllowed;
	}

	public void setAnonymousPlayersAllowed(boolean anonymousPlayersAllowed) {
		this.anonymousPlayersAllowed = anonymousPlayersAllowed;
	}

	public void setColumnColors(Map<String, String> columnColors) {
		this.columnColors = columnColors;
	}

	public String getPresetModeratorUserKey() {
		return presetModeratorUserKey;
	}

	public void setPresetModeratorUserKey(String presetModeratorUserKey) {
		this.presetModeratorUserKey = presetModeratorUserKey;
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(boolean template) {
		this.isTemplate = template;
	}

	public String getCreatorUserKey() {
		return creatorUserKey;
	}

	public void setCreatorUserKey(String creatorUserKey) {
		this.creatorUserKey = creatorUserKey;
	}

	public Integer getFormatId() {
		return formatId;
	}

	public void setFormatId(Integer formatId) {
		this.formatId = formatId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
