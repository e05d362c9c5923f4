/*
 * Copies five session fields (completion date, view name, both page id forms and the discussed
 * group index) from the entity into a new model object.
 */
package com.evbevia.retrospective.mappers;

import com.evbevia.retrospective.model.SessionData;
import com.evbevia.retrospective.model.entity.SessionDataEntity;

public class SessionDataMapper {

  public static SessionData map(SessionDataEntity sessionDataEntity) {
    final SessionData sessionData = new SessionData();
    sessionData.setCompletionDate(sessionDataEntity.getCompletionDate());
    sessionData.setViewName(sessionDataEntity.getViewName());
    // The text page id is read from the entity's PageIdUnlimited field.
    sessionData.setPageId(sessionDataEntity.getPageIdUnlimited());
    sessionData.setNumericPageId(sessionDataEntity.getNumericPageId());
    sessionData.setDiscussGroupIndex(sessionDataEntity.getDiscussGroupIndex());

    return sessionData;
  }
}
