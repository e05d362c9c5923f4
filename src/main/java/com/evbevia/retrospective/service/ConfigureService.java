/*
 * Stores and reads the plugin's global timing settings through ActiveObjects. saveGlobalSettings
 * checks all six values and then writes them into the first stored settings row, creating that row
 * if the table is empty. getGlobalSettings reads the same first row, replaces zero fields with
 * defaults and saves only when it changed something, then copies the values into a GlobalSettings
 * object. Both methods take index 0 of find, so any later rows are ignored.
 */
package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.model.GlobalSettings;
import com.evbevia.retrospective.model.entity.GlobalSettingsEntity;

import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigureService {
    /**
     * Shared by both methods for every read, create and save of GlobalSettingsEntity rows.
     */
    private final ActiveObjects activeObjects;

    @Autowired
    public ConfigureService(@ComponentImport final ActiveObjects activeObjects){
        this.activeObjects = activeObjects;
    }

    /**
     * Looks up which database the ActiveObjects module runs on from the module metadata.
     */
    private DatabaseType DATABASE_TYPE() {
        return activeObjects.moduleMetaData().getDatabaseType();
    }

    public void saveGlobalSettings(int sessionInterval, int thinkInterval, int groupInterval, int discussInterval,
                                   int summaryInterval, int summaryStopAfter) throws Exception {
        // Each of the six values must lie between 1 and 60 inclusive. For example, thinkInterval 0
        // or 61 rejects the whole call with a 400 before any row is read or written.
        if(sessionInterval < 1 ||
                thinkInterval < 1 ||
                 groupInterval < 1 ||
                 discussInterval < 1 ||
                 summaryInterval < 1 ||
                 summaryStopAfter < 1 ||
                 sessionInterval > 60 ||
                 thinkInterval > 60 ||
                 groupInterval > 60 ||
                 discussInterval > 60 ||
                 summaryInterval > 60 ||
                 summaryStopAfter > 60){
             throw new FourHundredException(Response.Status.BAD_REQUEST);
        }

        // find returns every settings row, and only the first is updated.
        GlobalSettingsEntity[] globalSettingsEntities = activeObjects.find(GlobalSettingsEntity.class);

        GlobalSettingsEntity globalSettingsEntity;
        if(globalSettingsEntities.length > 0){
            globalSettingsEntity = globalSettingsEntities[0];
        } else {
            // On an empty table this inserts the row that later calls will find at index 0.
            globalSettingsEntity = activeObjects.create( GlobalSettingsEntity.class);
        }
        globalSettingsEntity.setSessionInterval(sessionInterval);
        globalSettingsEntity.setThinkInterval(thinkInterval);
        globalSettingsEntity.setGroupInterval(groupInterval);
        globalSettingsEntity.setDiscussInterval(discussInterval);
        globalSettingsEntity.setSummaryInterval(summaryInterval);
        globalSettingsEntity.setSummaryStopAfter(summaryStopAfter);
        // ActiveObjects keeps setter changes on the entity until save, so without this call none
        // of the six values would be persisted.
        globalSettingsEntity.save();

        return;
    }


    /**
     * Reading can also write: on an empty table it creates the row and persists the defaults.
     */
    public GlobalSettings getGlobalSettings(){

        GlobalSettingsEntity[] globalSettingsEntities = activeObjects.find(GlobalSettingsEntity.class);

        // Set by any default that is applied, so save runs at most once and only when a field was
        // zero.
        boolean saveDefault = false;

        GlobalSettingsEntity globalSettingsEntity;
        if(globalSettingsEntities.length > 0){
            globalSettingsEntity = globalSettingsEntities[0];
        } else {
            globalSettingsEntity = activeObjects.create( GlobalSettingsEntity.class);
        }

        // Unset values (0) are replaced by defaults and persisted
        if(globalSettingsEntity.getSessionInterval() == 0){
            globalSettingsEntity.setSessionInterval(1);
            saveDefault = true;
        }
        // A fresh row whose fields all read 0 comes back as 1, 10, 1, 2, 5 and 5 after a single
        // save.
        if(globalSettingsEntity.getThinkInterval() == 0){
            globalSettingsEntity.setThinkInterval(10);
            saveDefault = true;
        }
        if(globalSettingsEntity.getGroupInterval() == 0){
            globalSettingsEntity.setGroupInterval(1);
            saveDefault = true;
        }
        if(globalSettingsEntity.getDiscussInterval() == 0){
            globalSettingsEntity.setDiscussInterval(2);
            saveDefault = true;
        }
        // summaryStopAfter is only defaulted together with summaryInterval. A row with
        // summaryInterval 3 and summaryStopAfter 0 keeps its 0.
        if(globalSettingsEntity.getSummaryInterval() == 0){
            globalSettingsEntity.setSummaryInterval(5);
            globalSettingsEntity.setSummaryStopAfter(5);
            saveDefault = true;
        }

        if(saveDefault) {
            globalSettingsEntity.save();
        }

        // The returned object holds copies of the int values, so changing it does not touch the
        // stored row.
        GlobalSettings globalSettings = new GlobalSettings();
        globalSettings.setSessionInterval(globalSettingsEntity.getSessionInterval());
        globalSettings.setThinkInterval(globalSettingsEntity.getThinkInterval());
        globalSettings.setGroupInterval(globalSettingsEntity.getGroupInterval());
        globalSettings.setDiscussInterval(globalSettingsEntity.getDiscussInterval());
        globalSettings.setSummaryInterval(globalSettingsEntity.getSummaryInterval());
        globalSettings.setSummaryStopAfter(globalSettingsEntity.getSummaryStopAfter());

        return globalSettings;
    }
}
