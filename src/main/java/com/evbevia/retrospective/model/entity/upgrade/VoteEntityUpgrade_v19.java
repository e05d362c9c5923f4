/*
 * Version 19 task that turns the per-user vote counts stored as JSON on each group element into
 * separate vote rows. Group elements are read in pages of BATCH_SIZE. Each page's non-empty
 * votes-per-user string is parsed into a map from user key to count, and one vote row is created
 * per entry, linked back to its group. Errors are caught per group, so one bad group does not stop
 * the remaining groups.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbevia.retrospective.model.entity.GroupElementEntity;
import com.evbevia.retrospective.model.entity.VoteEntity;

import java.util.HashMap;
import java.util.Iterator;

import net.java.ao.Query;

/**
 * AO upgrade migration.
 */

public class VoteEntityUpgrade_v19 implements ActiveObjectsUpgradeTask{
	
	/**
	 * Number of group elements read per offset query.
	 */
	private final int BATCH_SIZE = 100;
	
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("19");
	}

	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {
		
		final Gson GSON = new Gson();
		
		GroupElementEntity[] entities;	//Paginating implementation
		
		activeObjects.flushAll();
		// Both tables are migrated together because each new vote row refers to a group element.
		activeObjects.migrate(VoteEntity.class, GroupElementEntity.class);

		int size = activeObjects.count(GroupElementEntity.class);
		if(size == 0){
			return;	//Empty table, no review to update
		}
		
		// Example: 250 groups give ceil(250/100) = 3 pages, read at offsets 0, 100 and 200.
		int iterations = (int)Math.ceil((double)size / BATCH_SIZE);

		if(iterations==0)
			iterations = 1;

		for(int i=0;i<iterations;i++){
	
			entities = activeObjects.find(GroupElementEntity.class, Query.select().limit(BATCH_SIZE).offset(i*BATCH_SIZE));
			
			for(GroupElementEntity groupElementEntity  : entities){
				try{
					// Groups with a null or empty votes string are skipped, so they get no vote
					// rows.
					if(groupElementEntity.getVotesPerUser()!=null && !groupElementEntity.getVotesPerUser().isEmpty()){
						// Example: the JSON {"u1":2,"u2":1} gives two vote rows, u1 with 2 votes
						// and u2 with 1 vote.
						HashMap<String, Integer> parsedVotesPerUser = GSON.fromJson(groupElementEntity.getVotesPerUser(), 
								new TypeToken<HashMap<String, Integer>>() {}.getType());
						Iterator<String> userKeys = parsedVotesPerUser.keySet().iterator();
						while(userKeys.hasNext()){
							String userKey = userKeys.next();
							// Vote rows created before an exception in the same group stay saved;
							// only that group's remaining entries are skipped.
							VoteEntity voteEntity = activeObjects.create(VoteEntity.class);
							voteEntity.setUserKey(userKey);
							voteEntity.setGroup(groupElementEntity);
							voteEntity.setVotes(parsedVotesPerUser.get(userKey));
							voteEntity.save();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			entities = null;
	
		}
	}

}
