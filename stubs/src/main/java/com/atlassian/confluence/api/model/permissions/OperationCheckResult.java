package com.atlassian.confluence.api.model.permissions;

/** Host stand-in: Confluence API type OperationCheckResult, with only the members the plug-in calls. */
public class OperationCheckResult {
    private final OperationKey operationKey;

    public OperationCheckResult(OperationKey operationKey) {
        this.operationKey = operationKey;
    }

    public OperationKey getOperationKey() {
        return operationKey;
    }
}
