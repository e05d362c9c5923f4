/*
 * Builds a VoteElement from a stored vote entity by copying its id, user key and vote count;
 * nothing is written back.
 */
package com.evbevia.retrospective.mappers;

import com.evbevia.retrospective.model.VoteElement;
import com.evbevia.retrospective.model.entity.VoteEntity;

public class VoteElementMapper {
    public static VoteElement map(VoteEntity voteEntity) {
        var voteElement = new VoteElement();

        voteElement.setId(voteEntity.getID());
        voteElement.setUserKey(voteEntity.getUserKey());
        voteElement.setVotes(voteEntity.getVotes());

        return voteElement;
    }
}
