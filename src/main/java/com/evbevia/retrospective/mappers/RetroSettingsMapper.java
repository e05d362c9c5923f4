/*
 * Builds the settings model from its entity: columns are copied and sorted by number, then the
 * voting, moderator, template, id, format and creator fields are copied across, with the format
 * reduced to its id.
 */
package com.evbevia.retrospective.mappers;

import com.evbevia.retrospective.model.RetrosColumn;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.entity.FormatEntity;
import com.evbevia.retrospective.model.entity.RetrosColumnEntity;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RetroSettingsMapper {
    public static RetrosSettings map(RetrosSettingsEntity entity) {
        RetrosSettings settings = new RetrosSettings();
        List<RetrosColumn> columns = new ArrayList<>();
        for (RetrosColumnEntity rc : entity.getColumns()) {
            RetrosColumn column = new RetrosColumn();
            column.setContent(rc.getContent());
            column.setColor(rc.getColor());
            column.setColumnId(rc.getColumnId());

            columns.add(column);
        }
        RetrosColumn[] columnsArray = columns.toArray(new RetrosColumn[columns.size()]);
        // Sorts by the number after the C, not by text: C10, C2, C1 become C1, C2, C10, where a
        // string sort would give C1, C10, C2. Every column id must be C followed by an integer, or
        // parseInt throws.
        Arrays.sort(columnsArray, (o1, o2) -> Integer.parseInt(o1.getColumnId().replace("C", ""))
                - Integer.parseInt(o2.getColumnId().replace("C", "")));
        settings.setColumns(columnsArray);
        settings.setVotesPerPlayer(entity.getVotesPerPlayer());
        settings.setVotesAllowedPerCard(entity.getVotesAllowedPerCard());
        settings.setAnonymousPlayersAllowed(entity.getAnonymousPlayersAllowed());
        settings.setPresetModeratorUserKey(entity.getPresetModeratorUserKey());
        settings.setIsTemplate(entity.getIsTemplate());
        settings.setId(entity.getID());

        FormatEntity formatEntity = entity.getFormat();
        // Retros without a format get a null format id.
        if (formatEntity == null) {
            settings.setFormatId(null);

        } else {
            settings.setFormatId(entity.getFormat().getID());

        }
        settings.setCreatorUserKey(entity.getCreatorUserKey());

        return settings;
    }
}
