/*
 * Version 5 task that migrates the session user table, then clears the moderator flag on each
 * existing user row and saves it.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.SessionUserEntity;

public class SessionUserEntityUpgrade003 implements ActiveObjectsUpgradeTask
{
	@Override
	public ModelVersion getModelVersion()
	{
		return ModelVersion.valueOf("5");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao)
	{
		ao.migrate(SessionUserEntity.class);
		for(SessionUserEntity userEntity  : ao.find(SessionUserEntity.class))
		{
			// Every existing row is set to non-moderator, whatever it held before.
			userEntity.setIsModerator(false);
			userEntity.save();
		}
	}
}
