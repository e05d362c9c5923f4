/*
 * Version 21 task that migrates the session user table and sets the last-seen value of every row
 * to zero. Rows are read in pages of DEFAULT_BATCH using limit and offset. A failure on one row is
 * printed and skipped, so the remaining rows in the page and later pages are still updated.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.SessionUserEntity;

import net.java.ao.Query;

/**
 * AO upgrade migration.
 */

public class SessionUserEntity_v21 implements ActiveObjectsUpgradeTask {
	
	/**
	 * Page size for each limit and offset query.
	 */
	private final int DEFAULT_BATCH = 10;

	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("21");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {
		SessionUserEntity[] entities;
		
		activeObjects.flushAll();
		activeObjects.migrate(SessionUserEntity.class);

		int size = activeObjects.count(SessionUserEntity.class);
		if(size == 0){
			return;	//Empty table, no review to update
		}
		
		// Example: 21 user rows give ceil(21/10) = 3 pages, read at offsets 0, 10 and 20.
		int iterations = (int)Math.ceil((double)size / DEFAULT_BATCH);

		if(iterations==0)
			iterations = 1;

		for(int i=0;i<iterations;i++){
	
			entities = activeObjects.find(SessionUserEntity.class, Query.select().limit(DEFAULT_BATCH).offset(i*DEFAULT_BATCH));
			
			for(SessionUserEntity  sessionUserEntity : entities){
				try{
					// The value is written for every row, even a row that already holds a
					// last-seen value.
					sessionUserEntity.setLastSeen(0l);						//Assume zero as default value
					sessionUserEntity.save();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			entities = null;
	
		}
	}
}
