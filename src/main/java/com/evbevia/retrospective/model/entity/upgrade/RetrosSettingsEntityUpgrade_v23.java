/*
 * For model version 23, sets the creator user key to null on every retro settings row, reading the
 * table in offset pages of 100.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;

import net.java.ao.Query;

/**
 * This will set the creatorUserKey to null in all records.
 */
public class RetrosSettingsEntityUpgrade_v23 implements ActiveObjectsUpgradeTask {

	/** The default batch. */
	private final int DEFAULT_BATCH = 100;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask#getModelVersion
	 * ()
	 */
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("23");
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
		// flushAll drops cached entity values so the count and the pages reflect the database
		// rather than earlier in-memory state.
		ao.flushAll();
		ao.migrate(RetrosSettingsEntity.class);
		// If there are no settings rows, the task returns at once.
		int size = ao.count(RetrosSettingsEntity.class);
		if (size == 0) {
			return;
		}
		// Ceiling division through a double: 250 rows give 2.5, so 3 pages at offsets 0, 100 and
		// 200; the count is read once before any page.
		int iterations = (int) Math.ceil(size / (double) DEFAULT_BATCH);
		if (iterations == 0) {
			iterations++;
		}
		for (int i = 0; i < iterations; i++) {
			RetrosSettingsEntity retrosSettingsEntity[] = ao.find(RetrosSettingsEntity.class, Query.select().limit(DEFAULT_BATCH)
					.offset(i * DEFAULT_BATCH));
			for (RetrosSettingsEntity settings : retrosSettingsEntity) {
				// Each row has its own try, so one failed save only prints a trace and the rest
				// continue.
				try {
					settings.setCreatorUserKey(null);
					settings.save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			retrosSettingsEntity = null;
		}
	}
}
