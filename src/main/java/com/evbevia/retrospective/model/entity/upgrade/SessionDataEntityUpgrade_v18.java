/*
 * Version 18 task that migrates the session data table and sets the view name to "wait" on each
 * row whose view name is null or empty. Rows are read in pages of DEFAULT_BATCH, and rows that
 * already have a view name are left unchanged. A failure on one row is printed and skipped, so the
 * remaining rows are still processed.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.SessionDataEntity;

import net.java.ao.Query;

/**
 * AO upgrade migration.
 */

public class SessionDataEntityUpgrade_v18 implements ActiveObjectsUpgradeTask{
	
	/**
	 * Page size used for the limit and offset of each query.
	 */
	private final int DEFAULT_BATCH = 10;

	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("18");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {
		SessionDataEntity[] entities;

		// Flushes cached entity values before the schema migration, so pending changes are not
		// mixed with the migrated table.
		activeObjects.flushAll();
		activeObjects.migrate(SessionDataEntity.class);

		int size = activeObjects.count(SessionDataEntity.class);
		if(size == 0){
			return;	//Empty table, no review to update
		}
		
		// Number of pages needed to cover every row. Example: 25 rows give ceil(25/10) = 3 pages,
		// read at offsets 0, 10 and 20.
		int iterations = (int)Math.ceil((double)size / DEFAULT_BATCH);

		if(iterations==0)
			iterations = 1;

		for(int i=0;i<iterations;i++){

			entities = activeObjects.find(SessionDataEntity.class, Query.select().limit(DEFAULT_BATCH).offset(i*DEFAULT_BATCH));

			for(SessionDataEntity sessionDataEntity : entities){

				try{
					if(sessionDataEntity.getViewName() == null || sessionDataEntity.getViewName().equals("")){
						sessionDataEntity.setViewName("wait");
						sessionDataEntity.save();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			entities = null;

		}
	}

}
