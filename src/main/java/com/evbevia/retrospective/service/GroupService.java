/*
 * Keeps a retrospective board's idea groups in ActiveObjects, in two forms: one draft row per
 * board id holding comma-separated idea ids, a name and the id of the saved group it edits (-1 for
 * a new group), and saved group rows that own ideas, votes and action items. getGroupsByPageId
 * builds the board view by letting drafts claim ideas first, then saved groups not under edit, and
 * putting the unclaimed rest at index 0. Draft edits delete the draft row and write a new one.
 * saveGroupedIdeaAsGroup turns the draft into a saved group, moving the edited group's action
 * items across before deleting that group.
 */
package com.evbevia.retrospective.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbevia.retrospective.exception.FourHundredException;
import com.evbevia.retrospective.mappers.ActionItemMapper;
import com.evbevia.retrospective.mappers.GroupElementMapper;
import com.evbevia.retrospective.mappers.GroupedIdeaMapper;
import com.evbevia.retrospective.mappers.ThinkElementMapper;
import com.evbevia.retrospective.mappers.UserMapper;
import com.evbevia.retrospective.mappers.VoteElementMapper;
import com.evbevia.retrospective.model.ActionItem;
import com.evbevia.retrospective.model.GroupCollection;
import com.evbevia.retrospective.model.GroupElement;
import com.evbevia.retrospective.model.GroupedIdea;
import com.evbevia.retrospective.model.ThinkElement;
import com.evbevia.retrospective.model.User;
import com.evbevia.retrospective.model.VoteElement;
import com.evbevia.retrospective.model.entity.ActionItemEntity;
import com.evbevia.retrospective.model.entity.GroupElementEntity;
import com.evbevia.retrospective.model.entity.GroupedIdeaEntity;
import com.evbevia.retrospective.model.entity.SessionUserEntity;
import com.evbevia.retrospective.model.entity.ThinkElementEntity;
import com.evbevia.retrospective.model.entity.VoteEntity;
import com.evbevia.retrospective.util.NormalizeStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupService {
	private final ActiveObjects activeObjects;
	/**
	 * Shared static instance, used only to parse the votes-per-user JSON column in
	 * getGroupedElementById.
	 */
	private static final Gson GSON = new Gson();
	
	/**
	 * Looked up on every call, because QueryHelper.ByPageIdAndUserKey needs the database type to
	 * build its query.
	 */
	private DatabaseType DATABASE_TYPE() {
		return this.activeObjects.moduleMetaData().getDatabaseType();
	}

	@Autowired
	public GroupService(@ComponentImport ActiveObjects activeObjects) {
    	this.activeObjects = activeObjects;
    }

	/**
	 * Returns the board's first draft row as a model, or null when no draft exists; callers treat
	 * null as "nothing is being grouped".
	 */
	public GroupedIdea getGroupedIdea(long uuid) {
		GroupedIdeaEntity[] entities = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
		if (entities.length == 0) {
			return null;
		}
		return GroupedIdeaMapper.map(entities[0]);
	}
	
	/**
	 * The ideas in the result are the caller's list, not the group's stored ideas, and votes per
	 * user come from the JSON column rather than from vote rows; saveGroupedIdeaAsGroup reads only
	 * its action items.
	 */
	private GroupElement getGroupedElementById(int groupId, List<ThinkElement> ideas) {
		GroupElementEntity[] entities = activeObjects.find(GroupElementEntity.class, QueryHelper.ById(groupId));
		if (entities == null || entities.length == 0) {
    		return null;
    	}
		GroupElementEntity entity = entities[0];
		GroupElement group = new GroupElement();
		group.setDescription(entity.getDescription());
		group.setGrouped(true);
		group.setIdeas(ideas);
		group.setId(entity.getID());
		group.setVotes(entity.getVotes());
		// The anonymous TypeToken subclass keeps the generic HashMap<String, Integer> type, so
		// Gson can build a typed map instead of a raw one.
		group.setVotesPerUser(GSON.fromJson(entity.getVotesPerUser(), new TypeToken<HashMap<String, Integer>>() {}.getType()));
		group.setActionItems(Arrays.stream(entity.getActionItems()).map(ActionItemMapper::map).collect(Collectors.toList()));
		return group;
	}

	/**
	 * Removes every idea it places from the caller's list, so ideas already claimed by drafts are
	 * not seen here. Groups named by a draft are skipped, so while a group is being edited, its
	 * ideas show up in the draft or as ungrouped.
	 */
	private List<GroupElement> getGroupedElements(long uuid, List<ThinkElement> ideas) {
		return activeObjects.executeInTransaction(() -> {
			List<GroupElement> groupList = new ArrayList<GroupElement>();
			GroupElementEntity[] entities = activeObjects.find(GroupElementEntity.class, QueryHelper.ByPageId(uuid));
			List<Integer> groupIdsBeingEdited = getGroupIdsBeingEdited(uuid);

			for (GroupElementEntity entity : entities) {
				if (groupIdsBeingEdited.contains(entity.getID())) {
					continue;
				}
				ThinkElementEntity[] thinkElements = entity.getIdeas();
				GroupElement group = new GroupElement();
				List<ThinkElement> ideasInGroup = new ArrayList<ThinkElement>();
				for (ThinkElementEntity e : thinkElements) {
					// Linear scan with remove-and-break: each idea is claimed by at most one
					// group, and stored ideas missing from the caller's list are ignored. For
					// example, group ideas {4, 9} against a list [2, 4, 7] take 4 and leave [2,
					// 7].
					for (int i = 0; i < ideas.size(); i++) {
						if (e.getID() == ideas.get(i).getId()) {
							ThinkElement idea = ideas.remove(i);
							ideasInGroup.add(idea);
							break;
						}

					}
				}
				
				VoteEntity[] votes = entity.getVoteList();
				// Built from vote rows. A second vote row for the same user key overwrites the
				// first.
				HashMap<String, Integer> votesPerUser = new HashMap<>();
				for (VoteEntity v : votes) {
					VoteElement element = VoteElementMapper.map(v);
					group.getVoteList().add(element);
					votesPerUser.put(v.getUserKey(), v.getVotes());
				}
				// A group none of whose ideas are in the caller's list is left out of the result
				// but stays in storage.
				if (ideasInGroup.size() > 0) {
					group.setDescription(entity.getDescription());
					group.setGrouped(true);
					group.setIdeas(ideasInGroup);
					group.setId(entity.getID());
					group.setVotes(entity.getVotes());
					group.setVotesPerUser(votesPerUser);
					group.setActionItems(Arrays.stream(entity.getActionItems()).map(ActionItemMapper::map).collect(Collectors.toList()));

					groupList.add(group);
				}
			}
			return groupList;
		});
	}
	
	/**
	 * Turns drafts into unsaved GroupElements that carry only the grouped flag and their ideas,
	 * with no id, name or votes. It runs before getGroupedElements, so a draft wins any idea that
	 * a saved group also holds.
	 */
	private List<GroupElement> getGroupedIdeas(long uuid, List<ThinkElement> ideas) {
		List<GroupElement> groupList = new ArrayList<GroupElement>();
		GroupedIdeaEntity[] entities = activeObjects.executeInTransaction(() -> activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid)));
		for (GroupedIdeaEntity entity : entities) {
			String thinkElementIds = entity.getThinkElementIds();
			if (thinkElementIds == null || thinkElementIds.trim().isEmpty()) {
				continue;
			}
			
			// Example: "4,,7," splits to ["4", "", "7"], and the empty token is skipped below. A
			// token holding spaces would make parseInt throw.
			String[] thinkElementIdsArray = entity.getThinkElementIds().split(",");
			GroupElement group = new GroupElement();
			List<ThinkElement> ideasInGroup = new ArrayList<ThinkElement>();
			for (String id : thinkElementIdsArray) {
				if (id.isEmpty()) {
					continue;
				}
				int ideaId = Integer.parseInt(id);
				
				for (int i = 0; i < ideas.size(); i++) {
					if (ideaId == ideas.get(i).getId()) {
						ThinkElement idea = ideas.remove(i);
						ideasInGroup.add(idea);
						break;
					}
					
				}
				
			}
			if (ideasInGroup.size() > 0) {
				group.setGrouped(true);
				group.setIdeas(ideasInGroup);
				
				groupList.add(group);
			}
		}
		
		return groupList;
	}

	/**
	 * The count is taken before the two helpers shrink the caller's list. After the call, that
	 * list holds only the ungrouped ideas.
	 */
	public GroupCollection getGroupsByPageId(long pageId, List<ThinkElement> ideas) {
		int size = ideas.size();
		List<GroupElement> groupList = new ArrayList<GroupElement>();
		GroupElement noGroupedIdeas = new GroupElement();

		groupList.addAll(getGroupedIdeas(pageId, ideas));
		groupList.addAll(getGroupedElements(pageId, ideas));

		// Ideas still left in the list belong to no group; they go first
		List<ThinkElement> ideasInGroup = new ArrayList<ThinkElement>();
		for (ThinkElement idea : ideas) {
			ideasInGroup.add(idea);
			// Only called inside the loop, so when every idea was claimed, the first entry keeps
			// GroupElement's default ideas value.
			noGroupedIdeas.setIdeas(ideasInGroup);
		}
		// Index 0 always holds the ungrouped bucket, even when it is empty; processNonGroupedIdeas
		// depends on this position.
		groupList.add(0, noGroupedIdeas);

		return new GroupCollection(groupList, size);
	}

	/**
	 * Collects the saved group ids named by drafts. A draft for a brand-new group holds -1 and
	 * adds nothing.
	 */
	private List<Integer> getGroupIdsBeingEdited(long uuid) {
		List<Integer> groupIds = new ArrayList<>();
		GroupedIdeaEntity[] entities = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
		for (GroupedIdeaEntity entity : entities) {
			if (entity.getGroupId() != -1) {
				groupIds.add(entity.getGroupId());
			}
		}
		
		return groupIds;
	}

	GroupElementEntity[] getGroupElementsByPageId(int pageId) {
		return activeObjects.find(GroupElementEntity.class, QueryHelper.ByPageId(pageId));
	}

	/**
	 * Deletes only the group rows. Unlike deleteGroupElementById, it does not clear idea
	 * references or delete child rows first.
	 */
	void deleteGroupElementByPageId(int pageId) {
		GroupElementEntity[] groupElementEntities = getGroupElementsByPageId(pageId);
		Arrays.stream(groupElementEntities).forEach(activeObjects::delete);
	}

	void deleteActionItemByPageId(int pageId) {
		ActionItemEntity[] actionItemEntities = activeObjects.find(ActionItemEntity.class, QueryHelper.ByPageId(pageId));
		Arrays.stream(actionItemEntities).forEach(activeObjects::delete);
	}
	
	/**
	 * Returns null without writing when the board has no draft. The blank name and the "Untitled
	 * group" placeholder skip the duplicate check. The group being edited is excluded from it, so
	 * keeping its own name is no conflict.
	 */
	public GroupElement saveGroupedIdeaAsGroup(long uuid, ThinkElement[] list) throws FourHundredException {
		GroupedIdea groupedIdea = getGroupedIdea(uuid);
		if (groupedIdea == null) {
			return null;
		}

		String groupName = groupedIdea.getName();
		if (groupName != null && !groupName.trim().isEmpty() && !"Untitled group".equals(groupName)) {
			Integer excludeGroupId = groupedIdea.getGroupId() != -1 ? groupedIdea.getGroupId() : null;
			if (isGroupNameDuplicate(uuid, groupName, excludeGroupId)) {
				throw new FourHundredException(Response.Status.CONFLICT);
			}
		}
		
		GroupElement groupElement = GroupedIdeaMapper.map(groupedIdea, list);
		// newGroup is the entity that the ideas and the copied action items are pointed at below.
		GroupElementEntity newGroup = GroupElementMapper.map(uuid, groupElement, activeObjects);
		
		// The edited group's ideas are detached first, so ideas that were dropped from the draft
		// end up ungrouped instead of left on a group about to be deleted.
		if(groupedIdea.getGroupId() != -1) {
			GroupElementEntity[] oldGroups = activeObjects.find(GroupElementEntity.class, QueryHelper.ById(groupedIdea.getGroupId()));
			if (oldGroups != null && oldGroups.length > 0) {
				ThinkElementEntity[] oldIdeas = oldGroups[0].getIdeas();
				for (ThinkElementEntity oldIdea : oldIdeas) {
					oldIdea.setGroupElementEntity(null);
					oldIdea.save();
				}
			}
		}

		for (ThinkElement thinkElement : groupElement.getIdeas()) {
			ThinkElementEntity[] tEntity = activeObjects.find(ThinkElementEntity.class,
					QueryHelper.ById(thinkElement.getId()));
			// Every idea id must have a row. An unknown id leaves tEntity empty, and this index
			// throws.
			tEntity[0].setGroupElementEntity(newGroup);
			tEntity[0].save();
		}
		// The draft is removed once its ideas point at the new group.
		GroupedIdeaEntity[] entities = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
		if (entities != null) {
			activeObjects.delete(entities);
		}

		if (groupedIdea.getGroupId() != -1) {
			// The ideas argument only fills in the model; what is used here is the old group's
			// action items.
			GroupElement groupToDelete = getGroupedElementById(groupedIdea.getGroupId(), groupElement.getIdeas());
			if (groupToDelete != null) {
				List<ActionItem> actionItems = groupToDelete.getActionItems();
				if (actionItems != null) {
					for (ActionItem actionItem : actionItems) {
						// Each action item is written again against newGroup, because
						// deleteGroupElementById below deletes the old group's action items.
						ActionItemEntity actionItemEntity = ActionItemMapper.map(actionItem, activeObjects, newGroup, uuid);
						actionItemEntity.save();
					}
				}
			}
			// Runs last, after ideas and action items have moved to the new group.
			deleteGroupElementById(groupedIdea.getGroupId());
		}

		return groupElement;
	}


	/**
	 * Called when a group is replaced on save, when the last idea leaves a draft that edits it,
	 * and when breakGroup discards an edit.
	 */
	private void deleteGroupElementById(int groupId) {
		GroupElementEntity[] entities = activeObjects.find(GroupElementEntity.class, QueryHelper.ById(groupId));
		if (entities != null) {
			for (GroupElementEntity entity : entities) {
				// Action items and votes are deleted, and ideas ungrouped, before their group so
				// that no row is left pointing at a removed group.
				activeObjects.delete(entity.getActionItems());
				activeObjects.delete(entity.getVoteList());
				for (ThinkElementEntity idea : entity.getIdeas()) {
					idea.setGroupElementEntity(null);
					idea.save();
				}
			}
			activeObjects.delete(entities);
		}
	}
	
	/**
	 * Starts a draft holding one idea and replaces any draft the board already has, so these
	 * methods keep at most one draft per board. groupId is -1 for a new group or the id of the
	 * saved group being edited.
	 */
	public void createGroupedIdea(long uuid, ThinkElement thinkElement, String name, int groupId) {
		GroupedIdea groupedIdea = new GroupedIdea();
		// The board id is stored both as text and as a number.
		groupedIdea.setUuid("" + uuid);
		groupedIdea.setNumericUUID(uuid);
		groupedIdea.setColumnId(thinkElement.getColumnId());
		groupedIdea.setName(name);
		groupedIdea.setThinkElementIds(new String[] { "" + thinkElement.getId() });
		groupedIdea.setGroupId(groupId);
		
		GroupedIdeaEntity[] entities = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
		if (entities != null) {
			activeObjects.delete(entities);
		}
		GroupedIdeaMapper.map(groupedIdea, activeObjects);
	}

	/**
	 * Does nothing when there is no draft. For example, ids "3,5,9" with ideaId 5 are written back
	 * as "3,9". When no ids remain, the draft is not recreated, and a group it was editing is
	 * deleted.
	 */
	public void removeIdeaFromGroupedIdea(long uuid, int ideaId) throws FourHundredException {
		GroupedIdeaEntity[] entities = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
		if (entities == null || entities.length == 0) {
			return;
		}
		GroupedIdeaEntity currentGroupedIdea = entities[0];

		boolean executed = activeObjects.executeInTransaction(() -> {
			activeObjects.delete(entities);
			String thinkElementIds = currentGroupedIdea.getThinkElementIds();
			if (thinkElementIds == null || thinkElementIds.trim().isEmpty()) {
				return true;
			}

			String[] ids = thinkElementIds.split(",");
			List<String> newIds = new ArrayList<>();

			for (String id : ids) {
				// Unlike getGroupedIdeas, empty tokens are not skipped here, so "3,,5" makes
				// parseInt throw and the transaction fail.
				if (Integer.parseInt(id) != ideaId) {
					newIds.add(id);
				}
			}

			if (!newIds.isEmpty()) {
				StringBuilder commaSeparated = new StringBuilder("");
				for (String id : newIds) {
					commaSeparated.append(id).append(",");
				}
				// Drops the trailing comma added after the last id; newIds is non-empty here, so
				// there is always one to drop.
				commaSeparated.deleteCharAt(commaSeparated.length() - 1);

				GroupedIdeaEntity newGrouped = activeObjects.create(GroupedIdeaEntity.class);
				newGrouped.setThinkElementIds(commaSeparated.toString());
				newGrouped.setColumnId(currentGroupedIdea.getColumnId());
				newGrouped.setName(currentGroupedIdea.getName());
				newGrouped.setUuid(currentGroupedIdea.getUuid());
				newGrouped.setNumericUUID(currentGroupedIdea.getNumericUUID());
				newGrouped.setGroupId(currentGroupedIdea.getGroupId());
				newGrouped.save();
			} else if (currentGroupedIdea.getGroupId() != -1) {
				deleteGroupElementById(currentGroupedIdea.getGroupId());
			}

			return true;
		});

		if (!executed) {
			throw new FourHundredException(Response.Status.BAD_REQUEST);
		}
	}

	/**
	 * No-op without a draft. Ids are compared as strings, so adding an idea twice leaves one
	 * entry; the draft row is then replaced.
	 */
	public void addIdeaToGroupedIdea(long uuid, ThinkElement thinkElement) {
		GroupedIdea groupedIdea = getGroupedIdea(uuid);
		if (groupedIdea == null) {
			return;
		}
		
		String[] ids = groupedIdea.getThinkElementIds();
		List<String> newIds = new ArrayList<String>();
		Collections.addAll(newIds, ids);
		if (!newIds.contains("" + thinkElement.getId())) {
			newIds.add("" + thinkElement.getId());
		}
		String[] newIdsArray = newIds.toArray(new String[newIds.size()]);
		
		groupedIdea.setThinkElementIds(newIdsArray);
		
		GroupedIdeaEntity[] entities = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
		if (entities != null) {
			activeObjects.delete(entities);
		}
		GroupedIdeaMapper.map(groupedIdea, activeObjects);
	}

	/**
	 * Opens a saved group for editing: the first idea creates the draft with the group's
	 * description, or the placeholder when it is empty, and the rest are appended. A group with no
	 * ideas produces no draft. The saved row stays until the draft is saved or broken.
	 */
	public void editGroup(long uuid, int groupId) {
		GroupElementEntity[] groups = activeObjects.find(GroupElementEntity.class, QueryHelper.ById(groupId));
		if (groups != null && groups.length > 0) {
			GroupElementEntity groupElementEntity = groups[0];
			ThinkElementEntity[] ideas = groups[0].getIdeas();
			for (int i = 0; i < ideas.length; i++) {
				if(i == 0) {
					createGroupedIdea(uuid, ThinkElementMapper.map(ideas[i]), StringUtils.isEmpty(groupElementEntity.getDescription()) ? "Untitled group" : groupElementEntity.getDescription(), groupId);
				} else {
					addIdeaToGroupedIdea(uuid, ThinkElementMapper.map(ideas[i]));
				}
			}
		}
	}

	/**
	 * Discards the draft, and any saved group it was editing is deleted rather than restored, so
	 * that group's ideas become ungrouped.
	 */
	public void breakGroup(long uuid) {
		GroupedIdeaEntity[] entities = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
		if (entities != null) {
			for (GroupedIdeaEntity entity : entities) {
				if (entity.getGroupId() != -1) {
					deleteGroupElementById(entity.getGroupId());
				}
			}
			activeObjects.delete(entities);
		}
	}
	
	/**
	 * Compares normalized names case-insensitively against the board's saved groups, skipping
	 * excludeGroupId. A null or blank name never counts as a duplicate.
	 */
	public boolean isGroupNameDuplicate(long uuid, String name, Integer excludeGroupId) {
		if (name == null || name.trim().isEmpty()) {
			return false;
		}
		
		GroupElementEntity[] groups = activeObjects.find(GroupElementEntity.class, QueryHelper.ByPageId(uuid));
		String normalizedNewName = NormalizeStringUtil.normalizeString(name);
		
		for (GroupElementEntity entity : groups) {
			// The Integer is unboxed for this comparison, which is why the null check comes first.
			if (excludeGroupId != null && entity.getID() == excludeGroupId) {
				continue;
			}
			String normalizedEntityName = NormalizeStringUtil.normalizeString(entity.getDescription());
			if (entity.getDescription() != null && normalizedNewName.equalsIgnoreCase(normalizedEntityName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false when there is no draft and true once the renamed draft is written. It uses the
	 * same duplicate rules as saveGroupedIdeaAsGroup and throws CONFLICT on a clash.
	 */
	public boolean updateGroupedIdeaName(long uuid, String groupName) throws FourHundredException {
		GroupedIdea groupedIdea = getGroupedIdea(uuid);
		if (groupedIdea == null) {
			return false;
		}

		if (groupName != null && !groupName.trim().isEmpty() && !"Untitled group".equals(groupName)) {
			Integer excludeGroupId = groupedIdea.getGroupId() != -1 ? groupedIdea.getGroupId() : null;
			if (isGroupNameDuplicate(uuid, groupName, excludeGroupId)) {
				throw new FourHundredException(Response.Status.CONFLICT);
			}
		}

		GroupedIdea idea = getGroupedIdea(uuid);
		if (idea != null) {
			idea.setName(groupName);
			GroupedIdeaEntity[] entities = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
			if (entities != null) {
				activeObjects.delete(entities);
			}
			GroupedIdeaMapper.map(idea, activeObjects);
		}
		return true;
	}

	/**
	 * Drops drafts first, so no saved group counts as under edit and every saved group claims its
	 * ideas. Each remaining ungrouped idea then becomes its own saved group with an empty name.
	 */
	public void processNonGroupedIdeas(long uuid, List<ThinkElement> ideas) {
		deleteUnsavedDraftGroups(uuid);

		GroupCollection groups = getGroupsByPageId(uuid, ideas);
		List<GroupElement> groupList = groups.getGroupList();
		if (groupList.size() > 0) {
			// Relies on getGroupsByPageId placing the ungrouped bucket at index 0.
			GroupElement nonGroupedIdeas = groupList.get(0);
			List<ThinkElement> nonGrouped = nonGroupedIdeas.getIdeas();
			if (nonGrouped == null) {
				return;
			}

			for (ThinkElement idea : nonGrouped) {
				GroupedIdea groupedIdea = new GroupedIdea();
				groupedIdea.setUuid("" + uuid);
				groupedIdea.setNumericUUID(uuid);
				groupedIdea.setColumnId(idea.getColumnId());
				groupedIdea.setName("");
				groupedIdea.setThinkElementIds(new String[] { "" + idea.getId() });
				// By now, ideas holds only the ungrouped ideas, because getGroupsByPageId removed
				// the grouped ones from it.
				GroupElement groupElement = GroupedIdeaMapper.map(groupedIdea, ideas.toArray(new ThinkElement[ideas.size()]));
				GroupElementEntity entity = GroupElementMapper.map(uuid, groupElement, activeObjects);

				ThinkElementEntity[] tEntity = activeObjects.find(ThinkElementEntity.class,	QueryHelper.ById(idea.getId()));
				// As in saveGroupedIdeaAsGroup, an idea id without a row makes this index throw.
				tEntity[0].setGroupElementEntity(entity);
				tEntity[0].save();
			}
		}
	}

	private void deleteUnsavedDraftGroups(long uuid) {
		GroupedIdeaEntity[] draftGroups = activeObjects.find(GroupedIdeaEntity.class, QueryHelper.ByUUID(uuid));
		if (draftGroups != null && draftGroups.length > 0) {
			activeObjects.delete(draftGroups);
		}
	}

	/**
	 * Whatever the caller sent, a new action item starts unassigned and incomplete. It returns
	 * silently when the group does not exist.
	 */
	public void addActionItem(long uuid, int groupId, ActionItem actionItem) {
		actionItem.setAssigneeUser(null);
		actionItem.setComplete(false);
		GroupElementEntity[] groups = activeObjects.find(GroupElementEntity.class, QueryHelper.ById(groupId));
		if (groups == null || groups.length == 0) {
			return;
		}
		GroupElementEntity group = groups[0];

		ActionItemEntity entity = ActionItemMapper.map(actionItem, activeObjects, group, uuid);
		entity.save();
	}

	/**
	 * Deletes every row found for the id, which may be none; a missing id is not an error.
	 */
	public void removeActionItem(int actionItemId) {
		ActionItemEntity[] entities = activeObjects.find(ActionItemEntity.class, QueryHelper.ById(actionItemId));
		activeObjects.delete(entities);
	}

	/**
	 * Runs in one transaction: it sets the assignee, then marks the user as a participant of the
	 * board, creating a session user row when none matches. The lookup uses the uuid argument, but
	 * a new row takes its page ids from the user object. NOT_FOUND is thrown when the action item
	 * is missing.
	 */
	public void setActionItemAssignee(int uuid, int actionItemId, User user) throws FourHundredException {
		boolean executed = activeObjects.executeInTransaction(() -> {
			ActionItemEntity[] entities = activeObjects.find(ActionItemEntity.class, QueryHelper.ById(actionItemId));
			if (entities == null || entities.length == 0) {
				return false;
			}
			entities[0].setAssigneeUser(UserMapper.maptoUserEntity(activeObjects, user));
			entities[0].save();

			SessionUserEntity sessionUserEntity = Arrays
					.stream(activeObjects.find(SessionUserEntity.class, QueryHelper.ByPageIdAndUserKey(uuid, user.getUserKey(), DATABASE_TYPE())))
					.findFirst()
					.orElse(null);
			if (sessionUserEntity != null) {
				sessionUserEntity.setIsParticipant(true);
				sessionUserEntity.save();
			} else {
				sessionUserEntity = activeObjects.create(SessionUserEntity.class);
				sessionUserEntity.setIsParticipant(true);
				sessionUserEntity.setIsConnected(false);
				sessionUserEntity.setIsReady(false);
				sessionUserEntity.setFullName(user.getFullName());
				sessionUserEntity.setImageUri(user.getImageURI());
				sessionUserEntity.setName(user.getName());
				sessionUserEntity.setPageId(user.getPageId());
				sessionUserEntity.setNumericPageId(user.getNumericPageId());
				sessionUserEntity.setUserKey(user.getUserKey());
				sessionUserEntity.save();
			}

			return true;
		});

		if (!executed) {
			throw new FourHundredException(Response.Status.NOT_FOUND);
		}
	}

	/**
	 * Returns silently when the action item does not exist.
	 */
	public void removeActionItemAssignee(int actionItemId) {
		ActionItemEntity[] entities = activeObjects.find(ActionItemEntity.class, QueryHelper.ById(actionItemId));
		if (entities == null || entities.length == 0) {
			return;
		}
		entities[0].setAssigneeUser(null);
		entities[0].save();
	}

	/**
	 * Flips the stored completion flag; a missing action item is ignored.
	 */
	public void toggleCompleteActionItem(int actionItemId) {
		ActionItemEntity[] entities = activeObjects.find(ActionItemEntity.class, QueryHelper.ById(actionItemId));
		if (entities == null || entities.length == 0) {
			return;
		}
		entities[0].setComplete(!entities[0].getComplete());
		entities[0].save();
	}

	/**
	 * Returns every action item stored under the board id, mapped to models, or an empty array.
	 */
	public ActionItem[] getActionItemsForRetro(long retroId) {
		ActionItemEntity[] entities = activeObjects.find(ActionItemEntity.class, QueryHelper.ByPageId(retroId));
		if (entities == null) {
			return new ActionItem[0];
		}
		return Arrays.asList(entities).stream().map(ai -> ActionItemMapper.map(ai)).toArray(ActionItem[]::new);
	}
}
