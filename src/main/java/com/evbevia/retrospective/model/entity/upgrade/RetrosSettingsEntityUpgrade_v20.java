/*
 * For model version 20, sets the preset moderator user key of every retro settings row to
 * RetrosSettings.DYNAMIC_MODERATOR. Rows are fetched in pages of 10 by offset, with the page count
 * taken once from the row count after flushing cached entities and migrating the table.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;

import net.java.ao.Query;

/**
 * Sets the default moderator to previous sessions.
 */
public class RetrosSettingsEntityUpgrade_v20 implements ActiveObjectsUpgradeTask {

	/** The default batch. */
	private final int DEFAULT_BATCH = 10;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask#getModelVersion
	 * ()
	 */
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("20");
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
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		ao.flushAll();
		ao.migrate(RetrosSettingsEntity.class);
		// If there are no settings rows, the task returns at once.
		int size = ao.count(RetrosSettingsEntity.class);
		if (size == 0) { 
			return;
		}
		// Ceiling of size over 10 as a double: 25 rows give 2.5, rounded up to 3 pages at offsets
		// 0, 10 and 20.
		int iterations = (int) Math.ceil(size / (double) DEFAULT_BATCH);
		if (iterations == 0) {
			iterations++;
		}
		for (int i = 0; i < iterations; i++) {
			RetrosSettingsEntity retrosSettingsEntity[] = ao.find(RetrosSettingsEntity.class, Query.select().limit(DEFAULT_BATCH)
					.offset(i * DEFAULT_BATCH));
			for (RetrosSettingsEntity settings : retrosSettingsEntity) {
				// The try is per row, so a failed save prints its trace and the remaining rows of
				// the page are still processed.
				try {
					settings.setPresetModeratorUserKey(RetrosSettings.DYNAMIC_MODERATOR);
					settings.save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			retrosSettingsEntity = null;
		}
	}
}
