/*
 * Declares a map-like store keyed by a long, such as a retrospective uuid, whose values are lists
 * of integer group IDs.
 */
package com.evbevia.retrospective.service.intf;

import java.util.ArrayList;

public interface GroupsMapInterface {

    ArrayList<Integer> get(long key) throws Exception;

    ArrayList<Integer> getOrDefault(long key, ArrayList<Integer> groupsInSession);

    void put(long key, ArrayList<Integer> groupsInSession);

    public void remove(long key);

    boolean containsKey(long uuid);
}
