/*
 * Keeps groups in one list per column for voting, keyed by column id; either initializeColumns
 * overload creates the lists, replacing any list already held for a repeated id.
 */
package com.evbevia.retrospective.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteCollection {

    private Map<String, List<GroupElement>> groupMap;
    
    public VoteCollection(){
        groupMap = new HashMap<>();
    }

    /**
     * Returns the live list for the column, or null if that column was never initialized.
     */
    public List<GroupElement> getGroupsByColumnId(String columnId) {
        return groupMap.get(columnId);
    }
    
    public List<GroupElement> getAllGroups(){
        List<GroupElement> groupElements = new ArrayList<>();
        for(String columnId : groupMap.keySet()){
             groupElements.addAll(groupMap.get(columnId));
        }
        return groupElements;
    }
    
    public void initializeColumns(RetrosColumn[] columns) {
        for(RetrosColumn column : columns){
            groupMap.put(column.getColumnId(), new ArrayList<>());
        }
    }
    
    public void initializeColumns(String[] columnIds) {
        for(String column : columnIds){
            groupMap.put(column, new ArrayList<>());
        }
    }
    
    /**
     * Ids come out in HashMap iteration order, not in the order they were initialized.
     */
    public String[] getColumnIds() {
       return groupMap.keySet().toArray(new String[groupMap.size()]);
    }
}
