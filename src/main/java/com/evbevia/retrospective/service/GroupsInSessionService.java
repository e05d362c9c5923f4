/*
 * Implements a map from a numeric uuid to a list of integer group ids and keeps it in
 * ActiveObjects, one row per uuid. put joins the ids into a comma separated string, creating the
 * row on the first write and overwriting it afterwards. get splits and parses that string back,
 * and getOrDefault wraps get. remove deletes the row and containsKey tests for it. Every lookup
 * matches on the NUMERIC_UUID column through QueryHelper.ByUUID, and reads use the first matching
 * row.
 */
package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evbevia.retrospective.model.entity.GroupsInSessionEntity;
import com.evbevia.retrospective.service.intf.GroupsMapInterface;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupsInSessionService implements GroupsMapInterface {

    /**
     * Used for every find, create, save and delete in this map.
     */
    private final ActiveObjects _activeObjects;

    @Autowired
    public GroupsInSessionService(@ComponentImport ActiveObjects activeObjects) {
        _activeObjects = activeObjects;
    }

    private DatabaseType DATABASE_TYPE() {
        return _activeObjects.moduleMetaData().getDatabaseType();
    }

    @Override
    public ArrayList<Integer> get(long uuid) throws Exception {
        GroupsInSessionEntity[] entites = _activeObjects.find(GroupsInSessionEntity.class, QueryHelper.ByUUID(uuid));
        // A uuid with no row is an error here rather than an empty list. getOrDefault is the way
        // to read without an exception.
        if (entites == null || entites.length == 0)
            throw new Exception("Unexpected empty list");
        else {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            // Group ids are stored as a comma separated string
            String[] idsString = entites[0].getGroupIds().split(",");
            // Every part must parse as an int, e.g. "4,7" gives [4, 7]. An empty stored string
            // splits to [""], which is skipped, so it reads back as an empty list.
            for (String anIdsString: idsString) {
                if (anIdsString.isEmpty()) {
                    continue;
                }
                // A part such as "4a" makes parseInt throw, and the exception goes to the caller.
                ids.add(Integer.parseInt(anIdsString));
            }
            return ids;
        }
    }

    @Override
    public ArrayList<Integer> getOrDefault(long uuid, ArrayList<Integer> defaultValue) {
        // Any failure, whether a missing row or an unparsable id, returns defaultValue.
        try {
            return get(uuid);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public void put(long uuid, ArrayList<Integer> newValue) {
        // For example, [4, 7] joins to "4,7", and an empty list joins to an empty string, which
        // get reads back as an empty list.
        String commaSeparated = newValue.stream().map(Object::toString)
                .collect(Collectors.joining(","));
        GroupsInSessionEntity[] entities = _activeObjects.find(GroupsInSessionEntity.class, QueryHelper.ByUUID(uuid));
        if (entities == null || entities.length == 0) {
            GroupsInSessionEntity entity = _activeObjects.create(GroupsInSessionEntity.class);
            // The uuid is stored both as text and as a number, but lookups here use only the
            // numeric column.
            entity.setUuid("" + uuid);
            entity.setNumericUUID(uuid);
            entity.setGroupIds(commaSeparated);
            entity.save();
        } else {
            // An existing row keeps its uuid columns, and only the group id string is replaced.
            GroupsInSessionEntity entity = entities[0];
            entity.setGroupIds(commaSeparated);
            entity.save();
        }
    }

    @Override
    public void remove(long uuid) {
        GroupsInSessionEntity[] entities = _activeObjects.find(GroupsInSessionEntity.class, QueryHelper.ByUUID(uuid));
        // Deletes every row the query returned for this uuid.
        _activeObjects.delete(entities);
    }

    @Override
    public boolean containsKey(long uuid) {
        GroupsInSessionEntity[] entites = _activeObjects.find(GroupsInSessionEntity.class, QueryHelper.ByUUID(uuid));
        // True as soon as at least one row matches the uuid.
        return (entites == null || entites.length == 0) ? false : true;
    }
}
