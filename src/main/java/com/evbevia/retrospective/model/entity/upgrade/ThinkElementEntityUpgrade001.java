/*
 * Version 1 task that migrates the think element table and gives each element without a column id
 * a column derived from its well flag. Elements that already have a column id are neither changed
 * nor saved.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;

/**
* AO upgrade migration script.
*/
public class ThinkElementEntityUpgrade001 implements ActiveObjectsUpgradeTask
{
	@Override
	public ModelVersion getModelVersion()
	{
		return ModelVersion.valueOf("1");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao)
	{
		ao.migrate(ThinkElementEntity.class);
		for(ThinkElementEntity thinkElementEntity  : ao.find(ThinkElementEntity.class))
		{
			// A null id and an empty id are treated the same.
			if (thinkElementEntity.getColumnId() == null || thinkElementEntity.getColumnId().isEmpty()) {
				// Example: an element with well set to true goes to "C1", and any other element
				// goes to "C2".
				if (thinkElementEntity.getWell())
					thinkElementEntity.setColumnId("C1");
				else
					thinkElementEntity.setColumnId("C2");

				thinkElementEntity.save();
			}

		}
	}
}
