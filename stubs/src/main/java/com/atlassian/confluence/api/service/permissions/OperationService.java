package com.atlassian.confluence.api.service.permissions;

import com.atlassian.confluence.api.model.permissions.OperationCheckResult;
import com.atlassian.confluence.api.model.permissions.Target;

import java.util.List;

/** Host stand-in: Confluence API type OperationService, with only the members the plug-in calls. */
public interface OperationService {
    List<OperationCheckResult> getAvailableOperations(Target target);
}
