package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.RetrosSettingsEntity;

import net.java.ao.Query;

/**
 * This will set the isTemplate to false in all records.
 */
public class RetrosSettingsEntityUpgrade_v22 implements ActiveObjectsUpgradeTask {

	/** The default batch. */
	private final int DEFAULT_BATCH = 100;

	/**
	 * Gets the model version.
	 * 
	 * @return the model version
	 */
	@Override
	public ModelVersion getModelVersion() {
		// Model version 22: sets isTemplate to false on settings rows.
		return ModelVersion.valueOf("22");
	}

	/**
	 * Upgrade.
	 * 
	 * @param modelVersion
	 *            the model version
	 * @param ao
	 *            the ao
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
		// Ceiling division, for example 250 with a batch of 100 gives ceil(2.5) = 3 pages.
		int iterations = (int) Math.ceil(size / (double) DEFAULT_BATCH);
		if (iterations == 0) {
			iterations++;
		}
		for (int i = 0; i < iterations; i++) {
			// No order is given, so page contents follow the database's default row order.
			RetrosSettingsEntity retrosSettingsEntity[] = ao.find(RetrosSettingsEntity.class, Query.select().limit(DEFAULT_BATCH)
					.offset(i * DEFAULT_BATCH));
			for (RetrosSettingsEntity settings : retrosSettingsEntity) {
				// A row that fails to update is printed and skipped, and the rest continue.
				try {
					settings.setIsTemplate(false);
					settings.save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			retrosSettingsEntity = null;
		}
	}
}
