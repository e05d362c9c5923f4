package com.atlassian.confluence.api.model.permissions;

/** Host stand-in: Confluence API type Target, with only the members the plug-in calls. */
public class Target {
    private final Object modelObject;

    private Target(Object modelObject) {
        this.modelObject = modelObject;
    }

    public static Target forModelObject(Object modelObject) {
        return new Target(modelObject);
    }

    public Object getModelObject() {
        return modelObject;
    }
}
