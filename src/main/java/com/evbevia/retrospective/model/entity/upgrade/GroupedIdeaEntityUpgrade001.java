/*
 * For model version 7, migrates the grouped idea table and sets every grouped idea's group id to
 * -1.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.GroupedIdeaEntity;

public class GroupedIdeaEntityUpgrade001 implements ActiveObjectsUpgradeTask {

	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("7");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		ao.migrate(GroupedIdeaEntity.class);
		for (GroupedIdeaEntity groupedIdea : ao
				.find(GroupedIdeaEntity.class)) {
			// There is no try block here, so an exception on any row stops the task and leaves
			// later rows untouched.
			groupedIdea.setGroupId(-1);
			groupedIdea.save();
		}
	}

}
