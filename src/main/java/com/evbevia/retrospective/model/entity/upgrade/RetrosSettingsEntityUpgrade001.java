/*
 * For model version 2, makes sure every retro settings row has columns with ids: existing columns
 * missing an id get one from their position, and settings with no columns get two new default
 * columns linked to them.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.RetrosColumnEntity;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;

public class RetrosSettingsEntityUpgrade001 implements ActiveObjectsUpgradeTask {

	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("2");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		ao.migrate(RetrosSettingsEntity.class);
		ao.migrate(RetrosColumnEntity.class);
		for (RetrosSettingsEntity retrosSettings : ao
				.find(RetrosSettingsEntity.class)) {
			// Existing columns get an id; settings without columns get the
			// two default columns
			final RetrosColumnEntity[] columns = retrosSettings.getColumns();
			if (columns != null && columns.length > 0) {
				for (int i = 0; i < columns.length; i++) {
					if ((columns[i].getColumnId() == null)
							|| (columns[i].getColumnId().isEmpty())) {
						// The id comes from the array position only: columns with ids null, "C5"
						// and "" become "C1", "C5" and "C3".
						columns[i].setColumnId("C" + (i + 1));
					}
					// Every existing column is saved, including those whose id was already set.
					columns[i].save();
				}
			} else {
				RetrosColumnEntity columnWell = ao.create(
						RetrosColumnEntity.class);
				columnWell.setColumnId("C1");
				columnWell.setContent("What went well?");
				columnWell.setColor("#7ED321");
				// The new column is linked to the settings row before its save, so the link is
				// stored with it.
				columnWell.setSettingsEntity(retrosSettings);
				columnWell.save();
				RetrosColumnEntity columnWrong = ao.create(
						RetrosColumnEntity.class);
				columnWrong.setColumnId("C2");
				columnWrong.setContent("What didn't go well?");
				columnWrong.setColor("#D0021B");
				columnWrong.setSettingsEntity(retrosSettings);
				columnWrong.save();
			}
		}
	}

}
