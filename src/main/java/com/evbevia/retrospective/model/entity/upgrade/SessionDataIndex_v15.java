/*
 * Version 15 task that migrates the session data table and fills each row's numeric page id by
 * parsing its string page id as a long. If a row's page id is null or not a valid number, the
 * parse throws. The error is printed, that row keeps its numeric page id unset, and the loop
 * continues with the next row.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.SessionDataEntity;

/**
* AO upgrade migration script.
*/
public class SessionDataIndex_v15 implements ActiveObjectsUpgradeTask
{
	@Override
	public ModelVersion getModelVersion()
	{
		return ModelVersion.valueOf("15");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao)
	{
		ao.flushAll();
		ao.migrate(SessionDataEntity.class);

		for(SessionDataEntity sessionDataEntity : ao.find(SessionDataEntity.class))
		{
			try
			{
				String pageId = sessionDataEntity.getPageId();
				// Example: "12345" becomes 12345, while "abc" or a value outside the long range
				// throws NumberFormatException.
				long numericPageId = Long.parseLong(pageId);
				sessionDataEntity.setNumericPageId(numericPageId);
				sessionDataEntity.save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
