/*
 * Version 17 task that migrates the user table and fills each user row's numeric page id by
 * parsing its string page id. A row whose page id cannot be parsed has its error printed and is
 * skipped, so the rest of the table is still processed.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.UserEntity;

/**
* AO upgrade migration script.
*/
public class UserEntityIndex_v17 implements ActiveObjectsUpgradeTask
{
	@Override
	public ModelVersion getModelVersion()
	{
		return ModelVersion.valueOf("17");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao)
	{
		ao.flushAll();
		ao.migrate(UserEntity.class);

		for(UserEntity userEntity : ao.find(UserEntity.class))
		{
			try
			{
				// Example: "42" becomes 42, while a null, empty or non-numeric string throws
				// before save is reached.
				String pageId = userEntity.getPageId();
				long numericPageId = Long.parseLong(pageId);
				userEntity.setNumericPageId(numericPageId);
				userEntity.save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
