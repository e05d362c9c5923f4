/*
 * Mutable bean for a retrospective's settings: a guid, per-player and per-card vote limits each
 * paired with an unlimited flag, an anonymity flag and moderator options. Nothing here links the
 * pairs, so votesPerPlayer 5 together with unlimitedVotesPerPlayer true keeps both values exactly
 * as set.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

public class SettingsDTO {
    private String guid;
    private int votesPerPlayer;
    private boolean unlimitedVotesPerPlayer;
    private int votesPerCard;
    private boolean unlimitedVotesPerCard;
    /**
     * The field is named isAnonymous, while its accessors are isAnonymous() and
     * setAnonymous(boolean).
     */
    private boolean isAnonymous;
    /**
     * useStaticModerator and moderatorAccountId are set independently, so the flag can be true
     * while the account id is still null.
     */
    private boolean useStaticModerator;
    private String moderatorAccountId;

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getVotesPerPlayer() {
        return this.votesPerPlayer;
    }

    public void setVotesPerPlayer(int votesPerPlayer) {
        this.votesPerPlayer = votesPerPlayer;
    }

    public boolean isUnlimitedVotesPerPlayer() {
        return this.unlimitedVotesPerPlayer;
    }

    public void setUnlimitedVotesPerPlayer(boolean unlimitedVotesPerPlayer) {
        this.unlimitedVotesPerPlayer = unlimitedVotesPerPlayer;
    }

    public int getVotesPerCard() {
        return this.votesPerCard;
    }

    public void setVotesPerCard(int votesPerCard) {
        this.votesPerCard = votesPerCard;
    }

    public boolean isUnlimitedVotesPerCard() {
        return this.unlimitedVotesPerCard;
    }

    public void setUnlimitedVotesPerCard(boolean unlimitedVotesPerCard) {
        this.unlimitedVotesPerCard = unlimitedVotesPerCard;
    }

    public boolean isAnonymous() {
        return this.isAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.isAnonymous = anonymous;
    }

    public boolean isUseStaticModerator() {
        return this.useStaticModerator;
    }

    public void setUseStaticModerator(boolean useStaticModerator) {
        this.useStaticModerator = useStaticModerator;
    }

    public String getModeratorAccountId() {
        return this.moderatorAccountId;
    }

    public void setModeratorAccountId(String moderatorAccountId) {
        this.moderatorAccountId = moderatorAccountId;
    }
}
