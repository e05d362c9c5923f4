/*
 * Keeps ideas in one list per column, keyed by column id. setColumns must run first: adding,
 * setting or deleting against a column it did not create looks up null and fails with a
 * NullPointerException.
 */
package com.evbevia.retrospective.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThinkCollection {

    private Map<String, List<ThinkElement>> ideasMap;
    
    public ThinkCollection(){
        ideasMap = new HashMap<>();
    }
    
    public void deleteIdea(int index, String columnId){
        ideasMap.get(columnId).remove(index);
    }
    
    public void addIdea(ThinkElement idea){
        ideasMap.get(idea.getColumnId()).add(idea);
    }
    
    public List<ThinkElement> getIdeasByColumnId(String columnId) {
        return ideasMap.get(columnId);
    }

    /**
     * Appends each idea to its column's existing list; nothing already stored is removed.
     */
    public void setIdeas(List<ThinkElement> myIdeas) {
        for(ThinkElement thinkElement : myIdeas){
            addIdea(thinkElement);
        }
    }

    /**
     * Order follows HashMap key iteration, so the columns do not come back in their configured
     * order.
     */
    public List<ThinkElement> getAllIdeas(){
        List<ThinkElement> thinkElements = new ArrayList<>();
        for(String columnId : ideasMap.keySet()){
             thinkElements.addAll(ideasMap.get(columnId));
        }
        return thinkElements;
    }

    public void setColumns(RetrosColumn[] columns) {
        for(RetrosColumn column : columns){
            ideasMap.put(column.getColumnId(), new ArrayList<>());
        }
    }
}
