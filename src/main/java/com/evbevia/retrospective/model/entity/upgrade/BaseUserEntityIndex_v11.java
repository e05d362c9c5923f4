/*
 * For model version 11, copies each session user's text page id into its numeric page id column,
 * one row at a time.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.SessionUserEntity;

public class BaseUserEntityIndex_v11 implements ActiveObjectsUpgradeTask {
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("11");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects ao) {
		// flushAll drops cached entity values first, so the rows read below come from the
		// database.
		ao.flushAll();
		ao.migrate(SessionUserEntity.class);
		for (SessionUserEntity sessionUserEntity : ao.find(SessionUserEntity.class)) {
			try {
				String pageId = sessionUserEntity.getPageId();
				// Any exception for a row, such as a non-numeric page id, is printed and skipped
				// without stopping the loop.
				long numericPageId = Long.parseLong(pageId);
				sessionUserEntity.setNumericPageId(numericPageId);
				sessionUserEntity.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
