/*
 * Upgrade task for model version 8 that migrates the session data table and fills in each row's
 * view name. Rows with a completion date get "result". Other rows get a stage inferred by findView
 * from the think and group elements stored under the row's numeric page id. The task also copies
 * the unlimited page id into the page id when the page id is missing, then saves every row.
 * findView ranks what it finds from most advanced to least (action items, then votes, then groups,
 * then ideas) and returns an empty string when nothing is found.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.mappers.GroupElementMapper;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.entity.GroupElementEntity;
import com.evbevia.retrospective.model.entity.SessionDataEntity;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;
import com.evbevia.retrospective.service.QueryHelper;

/**
* AO upgrade migration script.
*/
public class SessionDataEntityUpgrade002 implements ActiveObjectsUpgradeTask
{
	@Override
	public ModelVersion getModelVersion()
	{
		return ModelVersion.valueOf("8");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao)
	{
		// migrate has to run before find so that the view name column exists on the table that is
		// read and written below.
		ao.migrate(SessionDataEntity.class);

		for(SessionDataEntity sessionDataEntity : ao.find(SessionDataEntity.class))
		{
			// The date is trimmed before the comparison, so a completion date made only of spaces
			// counts as not completed.
			if (!sessionDataEntity.getCompletionDate().trim().equals(""))
				sessionDataEntity.setViewName("result");
			else {
				String view = findView(ao, sessionDataEntity.getNumericPageId());
				sessionDataEntity.setViewName(view);
			}
			if (sessionDataEntity.getPageId() == null || sessionDataEntity.getPageId().isEmpty() && !sessionDataEntity.getPageIdUnlimited().isEmpty())
				sessionDataEntity.setPageId(sessionDataEntity.getPageIdUnlimited());

			// save writes the changed fields back to the table; without it the setters change only
			// the in-memory entity.
			sessionDataEntity.save();
		}
	}

	private String findView(ActiveObjects ao, long uuid)
	{
		// Both lookups use the same page id query, so the ideas and the groups come from the same
		// session.
		ThinkElementEntity[] thinkElementEntities = ao.find(ThinkElementEntity.class, QueryHelper.ByPageId(uuid));
		boolean hasIdea = thinkElementEntities.length > 0;

		GroupElementEntity[] groupElementEntities = ao.find(GroupElementEntity.class, QueryHelper.ByPageId(uuid));
		boolean hasGroups = groupElementEntities.length > 0;

		boolean hasVotes = false;
		boolean hasActionItems = false;
		// The loop stops at the first group that has action items, because "discuss" outranks
		// every other result and no later group can change it.
		for (GroupElementEntity groupElement : groupElementEntities)
		{
			GroupElement group = GroupElementMapper.map(groupElement);
			if (group.getVotes() != 0)
				hasVotes = true;
			if (group.getActionItems().size() != 0) {
				hasActionItems = true;
				break;
			}
		}

		// Example: one group with 3 votes and no action items gives "vote"; a page with only think
		// elements and no groups gives "think".
		if (hasActionItems)
			return "discuss";

		if(hasVotes)
			return "vote";

		if (hasGroups)
			return "group";

		if (hasIdea)
			return "think";

		return "";
	}
}
