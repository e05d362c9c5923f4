package com.evbevia.retrospective.migration_to_cloud.dto;

import java.util.List;

/**
 * One issue of a cloud retrospective: a group of notes with its votes and action items. type is a
 * boxed Integer and may be null, as in NoteDTO.
 */
public class IssueDTO {
    private String title;
    private Integer type;
    private int totalVotes;
    private List<PlayerVoteDTO> playerVotes;
    private List<NoteDTO> notes;
    private List<ActionItemDTO> actionItems;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    public void setPlayerVotes(List<PlayerVoteDTO> playerVotes) {
        this.playerVotes = playerVotes;
    }

    public void setNotes(List<NoteDTO> notes) {
        this.notes = notes;
    }

    public void setActionItems(List<ActionItemDTO> actionItems) {
        this.actionItems = actionItems;
    }
}
