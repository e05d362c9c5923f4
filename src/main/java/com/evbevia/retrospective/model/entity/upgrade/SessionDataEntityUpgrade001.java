/*
 * For model version 6, migrates the session data table and then sets every row's discuss group
 * index to 0.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.SessionDataEntity;

public class SessionDataEntityUpgrade001 implements ActiveObjectsUpgradeTask {

	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("6");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		ao.migrate(SessionDataEntity.class);
		for (SessionDataEntity sessionData : ao
				.find(SessionDataEntity.class)) {
			// With no try block, an exception on any row ends the task with later rows unchanged.
			sessionData.setDiscussGroupIndex(0);
			sessionData.save();
		}
	}

}
