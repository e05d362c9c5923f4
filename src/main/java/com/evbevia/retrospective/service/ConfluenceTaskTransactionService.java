/*
 * Stores and reads task transaction records through ActiveObjects, copying each entity's content
 * and generated ID into a plain ConfluenceTaskTransaction so callers never hold the entity. create
 * writes a new row from a task's content and returns the copy with its new ID; getById looks a row
 * up by ID and returns null when nothing matches.
 */
package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evbevia.retrospective.model.ConfluenceTaskTransaction;
import com.evbevia.retrospective.model.entity.ConfluenceTaskTransactionEntity;
import com.evbevia.retrospective.model.pojo.ConfluenceTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfluenceTaskTransactionService {

  private final ActiveObjects activeObjects;

  @Autowired
  public ConfluenceTaskTransactionService(@ComponentImport ActiveObjects activeObjects) {
    this.activeObjects = activeObjects;
  }

  @SuppressWarnings("unused")
  private DatabaseType DATABASE_TYPE() {
    return activeObjects.moduleMetaData().getDatabaseType();
  }

  public ConfluenceTaskTransaction getById(int transactionId) {
    ConfluenceTaskTransaction confluenceTaskTransaction = new ConfluenceTaskTransaction();
    ConfluenceTaskTransactionEntity[] entities =
            activeObjects.find(ConfluenceTaskTransactionEntity.class, QueryHelper.ById(transactionId));
    // Only the first match is copied; any further rows the query returns are ignored.
    if (entities.length > 0) {
      confluenceTaskTransaction.setContent(entities[0].getContent());
      confluenceTaskTransaction.setID(entities[0].getID());
    } else {
      return null;
    }
    return confluenceTaskTransaction;
  }

  public ConfluenceTaskTransaction create(ConfluenceTask confluenceTask) {
    ConfluenceTaskTransactionEntity confluceTaskTransactionEntity =
            activeObjects.create(ConfluenceTaskTransactionEntity.class);

    confluceTaskTransactionEntity.setContent(confluenceTask.getContent());

    // The content is set after create, so save is needed to write it to the row.
    confluceTaskTransactionEntity.save();
    final ConfluenceTaskTransaction confluenceTaskTransaction = new ConfluenceTaskTransaction();
    // Content is copied from the input task rather than read back from the saved entity.
    confluenceTaskTransaction.setContent(confluenceTask.getContent());
    confluenceTaskTransaction.setID(confluceTaskTransactionEntity.getID());
    return confluenceTaskTransaction;
  }

}
