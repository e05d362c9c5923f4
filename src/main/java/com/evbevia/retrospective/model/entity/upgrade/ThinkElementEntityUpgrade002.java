/*
 * Version 9 task that migrates the think element table, then marks every existing think element as
 * not editable and saves it.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;

public class ThinkElementEntityUpgrade002 implements ActiveObjectsUpgradeTask
{
	@Override
	public ModelVersion getModelVersion()
	{
		return ModelVersion.valueOf("9");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao)
	{
		ao.migrate(ThinkElementEntity.class);
		for(ThinkElementEntity thinkElementEntity  : ao.find(ThinkElementEntity.class))
		{
			// Set with no condition, so elements that were editable before also become not
			// editable.
			thinkElementEntity.setEditable(false);
			thinkElementEntity.save();
		}
	}
}
