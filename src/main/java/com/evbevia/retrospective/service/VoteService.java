/*
 * Records per-user votes on retrospective groups, using ActiveObjects for storage and a shared
 * session map from a retrospective uuid to the IDs of its groups. initializeForSession fills the
 * map entry from the groups stored under the uuid. vote fills that entry if it is absent, then
 * uses it to sum the user's votes across every group before checking the per-player and per-card
 * limits from SettingsService. finalizeForSession writes each group's vote total and per-user data
 * as JSON onto the group entity and drops the map entry, so the next vote rebuilds it.
 */
package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.gson.Gson;
import com.evbevia.retrospective.mappers.GroupElementMapper;
import com.evbevia.retrospective.mappers.VoteElementMapper;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.RetrosSettings;
import com.evbevia.retrospective.model.VoteRequest;
import com.evbevia.retrospective.model.entity.GroupElementEntity;
import com.evbevia.retrospective.model.entity.VoteEntity;
import com.evbevia.retrospective.service.response.wrappers.VoteResponse;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VoteService {

    private final ActiveObjects activeObjects;
    private final SettingsService settingsService;

    /**
     * One shared Gson instance serializes the per-user vote data in finalizeForSession.
     */
    private final static Gson GSON = new Gson();

    /**
     * Maps a retrospective uuid to the IDs of its groups; initializeForSession fills it,
     * finalizeForSession removes the entry, and vote reads it to total a user's votes.
     */
    private final GroupsInSessionService groupsInSessionMap;

    @Autowired
    public VoteService(@ComponentImport ActiveObjects activeObjects, SettingsService settingsService, GroupsInSessionService groupsInSessionService){
        this.activeObjects = activeObjects;
        this.settingsService = settingsService;
        this.groupsInSessionMap = groupsInSessionService;
    }

    public GroupsInSessionService getGroupsInSessionMap() {
        return groupsInSessionMap;
    }

    /**
     * Looked up on every call and passed to the QueryHelper vote queries, which take the database
     * type as an argument.
     */
    private DatabaseType DATABASE_TYPE() {
        return activeObjects.moduleMetaData().getDatabaseType();
    }

    public void initializeForSession(long uuid) {
        GroupElementEntity[] groupsInPage = activeObjects.find(GroupElementEntity.class, QueryHelper.ByPageId(uuid));

        // Existing IDs for the uuid are kept and the page's IDs are appended to them, so a second
        // call for the same uuid lists each group twice; vote only calls this when the key is
        // absent.
        ArrayList<Integer> groupsInSession = groupsInSessionMap.getOrDefault(uuid, new ArrayList<>());
        for (GroupElementEntity groupInPage :
                groupsInPage) {
            groupsInSession.add(groupInPage.getID());
        }
        groupsInSessionMap.put(uuid, groupsInSession);
    }
    public void finalizeForSession(long uuid) {
        GroupElementEntity[] groupsInPage = activeObjects.find(GroupElementEntity.class, QueryHelper.ByPageId(uuid));

        for (GroupElementEntity g :
                groupsInPage) {
            // The mapped element supplies the per-user vote map that is stored as JSON below.
            GroupElement groupElement = GroupElementMapper.map(g);
            // Sum of every user's VoteEntity count for this group; records of 2 and 3 give 5.
            int votes = 0;
            for (VoteEntity v : g.getVoteList()) {
                votes += v.getVotes();
            }
            g.setVotes(votes);
            // The user keys are stored as a JSON array, separately from the full per-user map on
            // the next line.
            g.setUserKeys(GSON.toJson(groupElement.getVotesPerUser().keySet()));
            g.setVotesPerUser(GSON.toJson(groupElement.getVotesPerUser()));

            g.save();
        }
        // Dropping the entry means the next vote for this uuid rebuilds it from storage.
        groupsInSessionMap.remove(uuid);
    }

    public VoteResponse vote(long uuid , VoteRequest request, boolean increased, String userKey) throws Exception {
        int groupId = request.getGroup().getId();
        // Rejects group IDs that do not belong to this retrospective before any lookup or write.
        if (!isGroupInPage(uuid, groupId)) {
            return new VoteResponse(false, "Group not found in this retrospective");
        }
        final GroupElementEntity votedGroupEntity = activeObjects.get(GroupElementEntity.class, groupId);
        GroupElement votedGroupElement = GroupElementMapper.map(votedGroupEntity);

        // Must run before the global total loop below, which reads the map entry for this uuid.
        if (!groupsInSessionMap.containsKey(uuid)) {
            initializeForSession(uuid);
        }

        RetrosSettings retrosSettings = settingsService.getRetrosSettingsById(uuid);

        // Finds this user's record for the group, or creates and saves one with zero votes, so the
        // later steps always have a record to update.
        VoteEntity currentVote = activeObjects.executeInTransaction(new TransactionCallback<VoteEntity>() {
            @Override
            public VoteEntity doInTransaction() {
                VoteEntity[] votedEntity = activeObjects.find(VoteEntity.class, QueryHelper.byGroupIdAndUserKey(votedGroupEntity.getID(), userKey, DATABASE_TYPE()));
                // we should never have more than 1 record per group and user
                VoteEntity currentVote = null;
                // Only the first record is used if more than one exists.
                if (votedEntity != null && votedEntity.length >= 1) {
                    currentVote = votedEntity[0];
                } else {
                    currentVote = activeObjects.create(VoteEntity.class);
                    currentVote.setGroup(votedGroupEntity);
                    currentVote.setUserKey(userKey);
                    currentVote.setVotes(0);
                    currentVote.save();
                }
                return currentVote;
            }
        });

        Integer votes = currentVote.getVotes();

        // Proposed new count for this card. A decrease from 0 gives -1 and is rejected before
        // anything else is saved, although a record created above stays stored with 0.
        votes += increased ? 1 : -1;
        if (votes < 0) {
            return new VoteResponse(false, "Trying to decrease while vote is zero");
        }
        // Sums the user's current votes over all groups in the session, this one included, before
        // the change; a group with no record adds nothing.
        int globalVotes = 0;
        for (Integer currentGroupId : groupsInSessionMap.get(uuid)) {
            VoteEntity[] voteForThisGroup = activeObjects.find(VoteEntity.class, QueryHelper.byGroupIdAndUserKey(currentGroupId, userKey, DATABASE_TYPE()));
            if (voteForThisGroup != null && voteForThisGroup.length >= 1) {
                globalVotes += voteForThisGroup[0].getVotes();
            } else {
                globalVotes += 0;
            }
        }
        // A limit of 0 means unlimited. Example with 3 per player and 2 per card: the user has 1
        // vote elsewhere and 1 on this card, so globalVotes is 2 and votes becomes 2. Then 2 + 1
        // <= 3 and 2 <= 2, so the vote is saved. With 3 votes already spread over the session, 3 +
        // 1 > 3 and the vote is refused.
        if (increased) {
            // unlimited global amount unlimited per group. Vote!!!
            if(retrosSettings.getVotesPerPlayer() == 0 && retrosSettings.getVotesAllowedPerCard() == 0){
                currentVote.setVotes(votes);
                updateVoteEntity(currentVote);
            } else if (retrosSettings.getVotesPerPlayer() == 0 && votes <= retrosSettings.getVotesAllowedPerCard()) {
                // endless global - per group OK. Vote!
                currentVote.setVotes(votes);
                updateVoteEntity(currentVote);
            } else if (globalVotes + 1 <= retrosSettings.getVotesPerPlayer() && retrosSettings.getVotesAllowedPerCard() == 0) {
                // user is within the player limit and per card is unlimited. let's vote
                currentVote.setVotes(votes);
                updateVoteEntity(currentVote);
            } else if (globalVotes + 1 <= retrosSettings.getVotesPerPlayer() && votes <= retrosSettings.getVotesAllowedPerCard()) {
                // OK user doesn't reach the card and player limit. let's vote!
                currentVote.setVotes(votes);
                updateVoteEntity(currentVote);
            } else {
                // In the message, "Per player" is the total before this vote and "Per card" is the
                // proposed count for this card.
                return new VoteResponse(
                        false,
                        "Vote limit reached."
                                + " Max votes per player: " + retrosSettings.getVotesPerPlayer()
                                + " Max votes per card: " + retrosSettings.getVotesAllowedPerCard()
                                + " Per player: " + globalVotes
                                + " Per card: " + votes
                );
            }
        } else {
            // Decreases are not checked against either limit; only the negative case above stops
            // them.
            currentVote.setVotes(votes);
            updateVoteEntity(currentVote);
        }
        votedGroupElement.getVoteList().add(VoteElementMapper.map(currentVote));
        votedGroupEntity.save();
        return new VoteResponse(true, "OK");
    }

    /**
     * Scans the page's groups one by one; a null result from find counts as not found.
     */
    private boolean isGroupInPage(long uuid, int groupId) {
        GroupElementEntity[] groupsInPage = activeObjects.find(GroupElementEntity.class, QueryHelper.ByPageId(uuid));
        if (groupsInPage == null) {
            return false;
        }
        for (GroupElementEntity groupInPage : groupsInPage) {
            if (groupInPage.getID() == groupId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the vote inside an ActiveObjects transaction; callers ignore the returned entity.
     */
    private void updateVoteEntity(final VoteEntity vote){
        activeObjects.executeInTransaction(new TransactionCallback<VoteEntity>() {
           @Override
            public VoteEntity doInTransaction(){
               vote.save();
               return vote;
           }
        });
    }
}
