/*
 * For model version 14, copies each groups-in-session row's text uuid into its numeric uuid column
 * after flushing cached entities and migrating the table.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.GroupsInSessionEntity;

public class GroupsInSessionIndex_v14 implements ActiveObjectsUpgradeTask {
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("14");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		ao.flushAll();
		ao.migrate(GroupsInSessionEntity.class);
		for (GroupsInSessionEntity groupsInSessionEntity : ao.find(GroupsInSessionEntity.class)) {
			try {
				String uuid = groupsInSessionEntity.getUuid();
				// A uuid outside the long range or not numeric makes parseLong throw; the catch
				// prints it and the loop continues with the next row.
				long numericUUID = Long.parseLong(uuid);
				groupsInSessionEntity.setNumericUUID(numericUUID);
				groupsInSessionEntity.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
