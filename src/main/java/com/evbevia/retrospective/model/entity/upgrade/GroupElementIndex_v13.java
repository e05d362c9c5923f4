/*
 * For model version 13, copies each group element's text page id into its numeric page id column
 * after flushing the entity cache and migrating the table.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.GroupElementEntity;

public class GroupElementIndex_v13 implements ActiveObjectsUpgradeTask {
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("13");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		ao.flushAll();
		ao.migrate(GroupElementEntity.class);
		for (GroupElementEntity groupElementEntity : ao.find(GroupElementEntity.class)) {
			try {
				String pageId = groupElementEntity.getPageId();
				// A page id that parseLong rejects, null or non-numeric, throws; the row is
				// skipped with a printed trace and the loop goes on.
				long numericPageId = Long.parseLong(pageId);
				groupElementEntity.setNumericPageId(numericPageId);
				groupElementEntity.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
