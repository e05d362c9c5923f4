/*
 * Maps a session uuid, plus an indexed numeric copy for lookups, to a text list of group ids in
 * table RETROS_GISE. Groups are referenced by text, not by foreign keys.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("RETROS_GISE")
public interface GroupsInSessionEntity extends Entity {

    String getGroupIds();

    @StringLength(StringLength.UNLIMITED)
    void setGroupIds(String groupIds);

    String getUuid();

    @StringLength(StringLength.UNLIMITED)
    void setUuid(String uuid);

    @Indexed
    long getNumericUUID();

    @Indexed
    void setNumericUUID(long value);
}
