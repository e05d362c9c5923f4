/*
 * For model version 25, clears the format field on every retro settings row, working through the
 * table in ID-ordered pages of 100. The page count is taken once from the row count, and each page
 * is fetched by a growing offset, which holds because rows are updated rather than removed.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;

import net.java.ao.Query;

import org.apache.log4j.Logger;

/**
 * Clears the format of every retro settings.
 */
public class RetroSettingsEntityUpgrade_v25 implements ActiveObjectsUpgradeTask {

	private final int DEFAULT_BATCH = 100;
	private static final Logger LOGGER = Logger
			.getLogger(RetroSettingsEntityUpgrade_v25.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask#getModelVersion
	 * ()
	 */
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("25");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask#upgrade
	 * (com.atlassian.activeobjects.external.ModelVersion,
	 * com.atlassian.activeobjects.external.ActiveObjects)
	 */
	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {

		activeObjects.migrate(RetrosSettingsEntity.class);
		int totalRetrosSettingsEntities = activeObjects
				.count(RetrosSettingsEntity.class);
		// Ceiling division: 230 rows give 2 full pages plus one for the remaining 30, so 3 passes
		// at offsets 0, 100 and 200.
		int iterations = totalRetrosSettingsEntities / DEFAULT_BATCH;
		if (totalRetrosSettingsEntities % DEFAULT_BATCH > 0) {
			iterations++;
		}
		try {
			for (int i = 0; i < iterations; i++) {
				RetrosSettingsEntity[] retrosSettingsEntities = activeObjects
						.find(RetrosSettingsEntity.class, Query.select()
								.order("ID ASC").limit(DEFAULT_BATCH)
								.offset(i * DEFAULT_BATCH));
				for (RetrosSettingsEntity retrosSettingsEntity : retrosSettingsEntities) {
					retrosSettingsEntity.setFormat(null);
					retrosSettingsEntity.save();
				}
			}
		} catch (Exception e) {
			// One try surrounds all pages, so the first failure stops every later page; the error
			// is logged and not rethrown.
			LOGGER.error("Exception occurred on upgrade task number 25", e);
		}

	}

}
