package com.atlassian.sal.api.transaction;

/** Host stand-in: SAL transaction callback, with only the members the plug-in calls. */
public interface TransactionCallback<T> {
    T doInTransaction();
}
