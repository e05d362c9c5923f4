/*
 * Version 16 task that migrates the think element table and fills each element's numeric page id
 * by parsing its string page id as a long. Parse failures are printed per element and skipped, so
 * the rest of the table is still processed.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;

/**
* AO upgrade migration script.
*/
public class ThinkElementIndex_v16 implements ActiveObjectsUpgradeTask
{
	@Override
	public ModelVersion getModelVersion()
	{
		return ModelVersion.valueOf("16");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao)
	{
		ao.flushAll();
		ao.migrate(ThinkElementEntity.class);

		for(ThinkElementEntity thinkElementEntity : ao.find(ThinkElementEntity.class))
		{
			try
			{
				String pageId = thinkElementEntity.getPageId();
				// Example: "987" becomes 987, while a null or non-numeric page id throws and
				// leaves that element's numeric page id unset.
				long numericPageId = Long.parseLong(pageId);
				thinkElementEntity.setNumericPageId(numericPageId);
				thinkElementEntity.save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
