/*
 * For model version 12, copies each grouped idea's text uuid into its numeric uuid column, parsing
 * it as a long.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.GroupedIdeaEntity;

public class GroupedIdeaIndex_v12 implements ActiveObjectsUpgradeTask {
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("12");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		ao.flushAll();
		ao.migrate(GroupedIdeaEntity.class);
		for (GroupedIdeaEntity groupedIdeaEntity : ao.find(GroupedIdeaEntity.class)) {
			try {
				String uuid = groupedIdeaEntity.getUuid();
				// Only uuids that parse as a base-10 long, such as "12345", are copied; any other
				// value throws, the trace is printed, and that row is skipped.
				long numericUUID = Long.parseLong(uuid);
				groupedIdeaEntity.setNumericUUID(numericUUID);
				groupedIdeaEntity.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
