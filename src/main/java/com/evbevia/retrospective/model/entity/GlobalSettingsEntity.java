/*
 * Phase timing settings in table NS_GLOBAL_SETTINGS: one integer column each for the session,
 * think, group, discuss and summary intervals, plus a summary stop-after value kept separately
 * from the intervals.
 */
package com.evbevia.retrospective.model.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("NS_GLOBAL_SETTINGS")
public interface GlobalSettingsEntity extends Entity
{
	void setSessionInterval(int interval);

	int getSessionInterval();

	void setThinkInterval(int interval);

	int getThinkInterval();

	void setGroupInterval(int interval);

	int getGroupInterval();

	void setDiscussInterval(int interval);

	int getDiscussInterval();

	void setSummaryInterval(int interval);

	int getSummaryInterval();

	void setSummaryStopAfter(int stopTime);

	int getSummaryStopAfter();
}
