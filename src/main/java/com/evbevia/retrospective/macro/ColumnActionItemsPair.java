package com.evbevia.retrospective.macro;

import com.evbevia.retrospective.model.ActionItem;
import com.evbevia.retrospective.model.RetrosColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings column with the action items whose group starts in that column, for the report.
 */
public class ColumnActionItemsPair {

    private RetrosColumn column;
    private final List<ActionItem> actionItems = new ArrayList<>();

    public RetrosColumn getColumn() {
        return column;
    }

    public void setColumn(RetrosColumn column) {
        this.column = column;
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    public void addActionItem(ActionItem actionItem) {
        actionItems.add(actionItem);
    }
}
