/*
 * Mutable bean describing one retrospective: status flags, identifying strings, nested settings,
 * migrations and server-migration objects, and lists of columns, issues, players and access
 * restrictions. Each field has a plain getter and setter with no validation or copying. The
 * booleans start false and templateUses starts at 0. Every object and list field stays null until
 * it is set.
 */
package com.evbevia.retrospective.migration_to_cloud.dto;

import java.util.List;

public class RetrospectiveDTO {
    /**
     * The boolean fields carry an is prefix, but their accessors drop it; for example, the
     * isFinished field is reached through isFinished() and setFinished(boolean).
     */
    private boolean isFinished;
    private boolean isDeleted;
    private boolean isArchived;
    private boolean isStarted;
    private boolean isTemplate;
    /**
     * Stored as given; nothing here keeps it non-negative or ties it to isTemplate.
     */
    private int templateUses;
    private String roomId;
    private String clientKey;
    private String instanceId;
    private String createdBy;
    /**
     * format and formatName are separate fields with separate accessors, so setting one leaves the
     * other unchanged.
     */
    private String format;
    private String formatName;
    private String location;
    /**
     * Kept as a plain string, so no date format is checked or parsed here.
     */
    private String finishDate;
    /**
     * The three nested objects are held by reference. A caller that changes one after setting it
     * changes what this object holds.
     */
    private ServerMigrationDTO serverMigration;
    private SettingsDTO settings;
    private MigrationsDTO migrations;
    /**
     * The lists are stored and returned by reference, not copied. Adding to the list returned by
     * getColumns therefore also changes this object's columns, and a list that was never set comes
     * back null.
     */
    private List<ColumnDTO> columns;
    private List<IssueDTO> issues;
    private List<PlayerDTO> players;
    private List<AccessRestrictionDTO> accessRestrictions;

    public boolean isFinished() {
        return this.isFinished;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public boolean isDeleted() {
        return this.isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isArchived() {
        return this.isArchived;
    }

    public void setArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }

    public boolean isStarted() {
        return this.isStarted;
    }

    public void setStarted(boolean isStarted) {
        this.isStarted = isStarted;
    }

    public boolean isTemplate() {
        return this.isTemplate;
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public int getTemplateUses() {
        return this.templateUses;
    }

    public void setTemplateUses(int templateUses) {
        this.templateUses = templateUses;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getClientKey() {
        return this.clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getFormatName() {
        return this.formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFinishDate() {
        return this.finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public ServerMigrationDTO getServerMigration() {
        return this.serverMigration;
    }

    public void setServerMigration(ServerMigrationDTO serverMigration) {
        this.serverMigration = serverMigration;
    }

    public SettingsDTO getSettings() {
        return this.settings;
    }

    public void setSettings(SettingsDTO settings) {
        this.settings = settings;
    }

    public MigrationsDTO getMigrations() {
        return this.migrations;
    }

    public void setMigrations(MigrationsDTO migrations) {
        this.migrations = migrations;
    }

    public List<ColumnDTO> getColumns() {
        return this.columns;
    }

    public void setColumns(List<ColumnDTO> columns) {
        this.columns = columns;
    }

    public List<IssueDTO> getIssues() {
        return this.issues;
    }

    public void setIssues(List<IssueDTO> issues) {
        this.issues = issues;
    }

    public List<PlayerDTO> getPlayers() {
        return this.players;
    }

    public void setPlayers(List<PlayerDTO> players) {
        this.players = players;
    }

    public List<AccessRestrictionDTO> getAccessRestrictions() {
        return this.accessRestrictions;
    }

    public void setAccessRestrictions(List<AccessRestrictionDTO> accessRestrictions) {
        this.accessRestrictions = accessRestrictions;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
