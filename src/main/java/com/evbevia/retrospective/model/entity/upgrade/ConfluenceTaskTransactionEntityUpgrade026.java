/*
 * Empties the Confluence task transaction table for model version 26 by repeatedly fetching the
 * lowest-ID batch and deleting it. The number of passes is fixed from the row count taken before
 * any delete, so each pass removes up to one batch and the last may be partial.
 */
package com.evbevia.retrospective.model.entity.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.evbevia.retrospective.model.entity.ConfluenceTaskTransactionEntity;

import net.java.ao.Query;

import org.apache.log4j.Logger;

/**
 * Deletes all the Confluence task transactions in the database, in batches.
 */
public class ConfluenceTaskTransactionEntityUpgrade026 implements
		ActiveObjectsUpgradeTask {
	
	/**
	 * Rows fetched and deleted per pass.
	 */
	private final int DEFAULT_BATCH = 100;
	private static final Logger LOGGER = Logger.getLogger(ConfluenceTaskTransactionEntityUpgrade026.class);
	
	/* (non-Javadoc)
	 * @see com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask#getModelVersion()
	 */
	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf("26");
	}

	/* (non-Javadoc)
	 * @see com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask#upgrade(com.atlassian.activeobjects.external.ModelVersion, com.atlassian.activeobjects.external.ActiveObjects)
	 */
	@Override
	public void upgrade(ModelVersion modelVersion, ActiveObjects activeObjects) {

		activeObjects.migrate(ConfluenceTaskTransactionEntity.class);
		int totalConfluenceTaskTransactionsEntities = activeObjects
				.count(ConfluenceTaskTransactionEntity.class);
		// Ceiling division: 250 rows give 250 / 100 = 2, plus one for the remainder of 50, so 3
		// passes; 0 rows give 0 passes and nothing is queried.
		int iterations = totalConfluenceTaskTransactionsEntities / DEFAULT_BATCH;
		if (totalConfluenceTaskTransactionsEntities % DEFAULT_BATCH > 0) {
			iterations++;
		}
		try {
			for (int i = 0; i < iterations; i++) {
				// Each batch is deleted, so the next one starts at offset 0 again
				ConfluenceTaskTransactionEntity[] confluenceTaskTransactionEntities = activeObjects
						.find(ConfluenceTaskTransactionEntity.class, Query
								.select().order("ID ASC").limit(DEFAULT_BATCH)
								.offset(0));

				activeObjects.delete(confluenceTaskTransactionEntities);
				
			}
		} catch (Exception e) {
			// The try wraps the whole loop, so a failure ends all later passes and the rows not
			// yet deleted stay; the error is only logged, not rethrown.
			LOGGER.error("Exception occurred on upgrade task number 26", e);
		}

	}

}
