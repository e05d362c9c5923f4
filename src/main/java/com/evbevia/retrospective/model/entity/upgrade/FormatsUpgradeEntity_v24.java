/*
 * For model version 24, seeds the format tables with six predefined retrospective formats. Each
 * format is written as JSON, parsed by Gson into a Format object, and then stored as one
 * FormatEntity holding its name plus one FormatColumnEntity per column holding content and color,
 * linked back to that format.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.google.gson.Gson;
import com.evbevia.retrospective.dto.Format;
import com.evbevia.retrospective.dto.FormatColumn;
import com.evbevia.retrospective.model.entity.FormatColumnEntity;
import com.evbevia.retrospective.model.entity.FormatEntity;

import net.java.ao.DBParam;

public class FormatsUpgradeEntity_v24  implements ActiveObjectsUpgradeTask {
	
	/* (non-Javadoc)
	 * @see com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask#getModelVersion()
	 */
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("24");
	}

	/* (non-Javadoc)
	 * @see com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask#upgrade(com.atlassian.activeobjects.external.ModelVersion, com.atlassian.activeobjects.external.ActiveObjects)
	 */
	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {

		Gson GSON = new Gson();
		
		// Each literal must match the Format and FormatColumn shape, a name and a columns array of
		// content and color pairs; Gson ignores a field it cannot map rather than failing.
		Format wentWell = GSON.fromJson("{\"name\":\"What went well\",\"columns\":[{\"content\":\"What went well?\",\"color\":\"#7ED321\"},{\"content\":\"What didn't go well?\",\"color\":\"#D0021B\"}]}", Format.class);
		Format LsFormat = GSON.fromJson("{\"name\":\"4 L's\",\"columns\":[{\"content\":\"Liked\",\"color\":\"#7ED321\"},{\"content\":\"Learned\",\"color\":\"#F5A623\"},{\"content\":\"Lacked\",\"color\":\"#D0021B\"},{\"content\":\"Longed for\",\"color\":\"#4A90E2\"}]}", Format.class);
		Format sscFormat = GSON.fromJson("{\"name\":\"Start, Stop, Continue\",\"columns\":[{\"content\":\"Start\",\"color\":\"#7ED321\"},{\"content\":\"Stop\",\"color\":\"#D0021B\"},{\"content\":\"Continue\",\"color\":\"#F8E71C\"}]}", Format.class);
		Format mssFormat = GSON.fromJson("{\"name\":\"Mad, Sad, Glad\",\"columns\":[{\"content\":\"Mad\",\"color\":\"#D0021B\"},{\"content\":\"Sad\",\"color\":\"#4A90E2\"},{\"content\":\"Glad\",\"color\":\"#7ED321\"}]}", Format.class);
		Format lcFormat = GSON.fromJson("{\"name\":\"Lean Coffee\",\"columns\":[{\"content\":\"To Discuss\",\"color\":\"#F5A623\"},{\"content\":\"Discussing\",\"color\":\"#8B572A\"},{\"content\":\"Discussed\",\"color\":\"#010101\"}]}", Format.class);
		Format kalmFormat = GSON.fromJson("{\"name\":\"KALM\",\"columns\":[{\"content\":\"Keep\",\"color\":\"#F8E71C\"},{\"content\":\"Add\",\"color\":\"#F5A623\"},{\"content\":\"Less\",\"color\":\"#BD10E0\"},{\"content\":\"More\",\"color\":\"#49C7D4\"}]}", Format.class);
		
		// The array order sets the order of creation; across the six formats, 2 + 4 + 3 + 3 + 3 +
		// 4 gives 19 column rows.
		Format[] arrayOfFormats = { wentWell, LsFormat, sscFormat, mssFormat, lcFormat, kalmFormat };

		// Both tables are migrated before any create, since the inserts below need them to exist
		// with the NAME, CONTENT and COLOR columns.
		activeObjects.migrate(FormatEntity.class, FormatColumnEntity.class);

		
		for (Format format : arrayOfFormats) { 
			// NAME is passed as a DBParam so the value is part of the insert itself rather than
			// set afterwards.
			FormatEntity formatEntity = activeObjects.create(FormatEntity.class, new DBParam("NAME", format.getName()));

			for (FormatColumn formatColumn : format.getColumns()) {

				DBParam contentDB = new DBParam("CONTENT", formatColumn.getContent());
				DBParam colorDB = new DBParam("COLOR", formatColumn.getColor());

				FormatColumnEntity columnEntity = activeObjects.create(FormatColumnEntity.class, contentDB, colorDB);

				// The link to the parent format is set after creation and only reaches the
				// database with the save that follows.
				columnEntity.setFormatEntity(formatEntity);

				columnEntity.save();

			}

			formatEntity.save();

		}

	}

}
