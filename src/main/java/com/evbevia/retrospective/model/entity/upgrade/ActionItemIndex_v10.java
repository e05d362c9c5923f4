/*
 * For model version 10, copies each action item's text page id into its numeric page id column
 * after migrating the action item table.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.ActionItemEntity;

public class ActionItemIndex_v10 implements ActiveObjectsUpgradeTask {
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("10");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		ao.migrate(ActionItemEntity.class);
		for (ActionItemEntity actionItemEntity : ao.find(ActionItemEntity.class))
		{
			try {
				String pageId = actionItemEntity.getPageId();
				// A null or non-numeric page id, such as "abc", makes parseLong throw; the catch
				// prints the trace and that row keeps its old numeric value.
				long numericPageId = Long.parseLong(pageId);
				actionItemEntity.setNumericPageId(numericPageId);
				actionItemEntity.save();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
