package com.atlassian.activeobjects.external;

/** Host stand-in: ActiveObjects upgrade task, with only the members the plug-in calls. */
public interface ActiveObjectsUpgradeTask {
    ModelVersion getModelVersion();

    void upgrade(ModelVersion currentVersion, ActiveObjects ao);
}
