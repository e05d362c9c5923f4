/*
 * Version 3 task that migrates the session user table, then marks each existing user row as a
 * participant and saves it.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.SessionUserEntity;

/**
* AO upgrade migration script.
*/
public class SessionUserEntityUpgrade001 implements ActiveObjectsUpgradeTask
{
	@Override
	public ModelVersion getModelVersion()
	{
		return ModelVersion.valueOf("3");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao)
	{
		ao.migrate(SessionUserEntity.class);
		for(SessionUserEntity userEntity  : ao.find(SessionUserEntity.class))
		{
			// The flag is set with no condition, so every row found here becomes a participant,
			// whatever it held before.
			userEntity.setIsParticipant(true);
			userEntity.save();
		}
	}
}
