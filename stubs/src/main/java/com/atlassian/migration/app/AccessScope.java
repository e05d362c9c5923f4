package com.atlassian.migration.app;

/** Host stand-in: cloud migration library type AccessScope, with only the members the plug-in calls. */
public enum AccessScope {
    APP_DATA_OTHER, PRODUCT_DATA_OTHER, MIGRATION_TRACING_IDENTITY, MIGRATION_TRACING_PRODUCT
}
