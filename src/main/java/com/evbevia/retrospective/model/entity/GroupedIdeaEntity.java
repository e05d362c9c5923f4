/*
 * A named grouping of ideas in table RETROS_GIE, keyed by a uuid string and an indexed numeric
 * form of it, with a column id and an integer group id. Member ideas are kept as a string of think
 * element ids, not as foreign keys. Without Preload, Active Objects loads its fields lazily.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("RETROS_GIE")
public interface GroupedIdeaEntity extends Entity {

    String getUuid();

    @StringLength(StringLength.UNLIMITED)
    void setUuid(String uuid);

    String getName();

    void setName(String name);

    String getThinkElementIds();

    @StringLength(StringLength.UNLIMITED)
    void setThinkElementIds(String ideasIds);

    String getColumnId();

    @StringLength(StringLength.UNLIMITED)
    void setColumnId(String columnId);

    int getGroupId();

    void setGroupId(int groupId);

    @Indexed
    long getNumericUUID();

    @Indexed
    void setNumericUUID(long value);
}
