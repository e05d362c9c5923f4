/*
 * Holds a named grouping of think elements: string and numeric identifiers, the column it belongs
 * to, a group id and the ids of the member elements.
 */
package com.evbevia.retrospective.model;

public class GroupedIdea {

    private String uuid;
    private String name;
    private String[] ids;
    private String columnId;
    private int groupId;
    private long numericUUID;

    public String getName() {
        return name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getThinkElementIds() {
        return ids;
    }

    /**
     * Stores the array reference as given, without copying, so later changes to the caller's array
     * show here; the getter hands back that same array.
     */
    public void setThinkElementIds(String[] commaSeparatedIds) {
        this.ids = commaSeparatedIds;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getNumericUUID() {
        return numericUUID;
    }

    public void setNumericUUID(long numericUUID) {
        this.numericUUID = numericUUID;
    }
}
