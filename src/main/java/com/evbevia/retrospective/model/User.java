/*
 * Represents a session participant and queues messages that could not yet be delivered to them.
 * leaveAPendingMessage stamps each message with getNow and appends it; canAceptPendingMessages
 * then decides whether the queue may grow by combining the queue size with the age of the oldest
 * entry, which hasReallyOldMessages finds. Identity covers the user key, user name, full name and
 * image URI only, so page, moderator, ready and disconnected state do not affect equality.
 */
package com.evbevia.retrospective.model;

import com.evbevia.retrospective.service.EventName;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class User {

    /**
     * Queue size at which the age check starts to matter; below it, messages are always accepted.
     */
    private final static int MAX_PENDING_MESSAGES = 10;
    /**
     * Compared with a whole-second age using strict greater-than, so a message aged 20.9 seconds
     * counts as 20 and is not yet too old.
     */
    private final static long MAX_PENDING_MESSAGE_AGE_IN_SECONDS = 20;
    
    private String userKey;
    private String userName;
    private String fullName;
    private String pageId;
    private long numericPageId;
    private String imageURI;
    /**
     * Boxed Boolean; the four-argument constructor sets it to null rather than false.
     */
    private Boolean disconnected;
    private boolean isModerator;
    private boolean isReady;
    /**
     * Initialised inline so both constructors start with an empty queue rather than null.
     */
    private transient List<PendingMessage> pendingMessages = new ArrayList<>();

    public User(){}
    
    public User(String userKey, String userName, String fullName, String imageURI){
        this.userKey = userKey;
        this.userName = userName;
        this.fullName = fullName;
        this.imageURI = imageURI;
        this.disconnected = null;
        this.isModerator = false;
        this.isReady = false;
    }
    
    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * getName and getUserName both return userName, and setName and setUserName both write it.
     */
    public String getName() {
        return userName;
    }

    public void setName(String userName) {
        this.userName = userName;
    }

    /**
     * @return String that is the user's complete name
     */
    public String getFullName() {
        return fullName;
    }
    
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    
    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
    /**
     * @return String that is the user's image URI
     */
    public String getImageURI() {
        return this.imageURI;
    }

    public void setImageURI(String imageURI) {
        this.imageURI = imageURI;
    }


    public void setDisconnected(Boolean disconnected) {
        this.disconnected = disconnected;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Boolean getDisconnected() {
        return disconnected;
    }
    
    public boolean getIsModerator() {
        return isModerator;
    }
    
    public void setIsModerator(boolean isModerator) {
        this.isModerator = isModerator;
    }
    
    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }
    public boolean getIsReady() {
        return this.isReady;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof User)) {
            return false;
        }
        User user = (User) obj;
        // Dereferences the other user's four fields, so those must be non-null; hashCode needs the
        // same of this user's fields.
        if(!user.getUserKey().equals(this.userKey)){
            return false;
        }
        if(!user.getUserName().equals(this.userName)){
            return false;
        }
        if(!user.getFullName().equals(this.fullName)){
            return false;
        }
        if(!user.getImageURI().equals(this.imageURI)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.userKey.hashCode();
        result = 31 * result + this.userName.hashCode();
        result = 31 * result + this.fullName.hashCode();
        result = 31 * result + this.imageURI.hashCode();
        return result;
    }    

    /**
     * Check if the user can accept more messages.
     * Messages are accepted while fewer than MAX_PENDING_MESSAGES are pending.
     * Beyond that, they are only accepted if none of the pending messages is too old.
     */
    public boolean canAceptPendingMessages() {
        // Example: with 9 pending, the size test alone returns true; with 10 pending whose oldest
        // is 25 seconds old, both tests fail and it returns false, while an oldest of 15 seconds
        // still returns true.
        return pendingMessages.size() < MAX_PENDING_MESSAGES || !hasReallyOldMessages();
    }

    /**
     * Checks for pending messages that are too old to deliver.
     * @return true if the oldest pending message is older than MAX_PENDING_MESSAGE_AGE_IN_SECONDS
     */
    boolean hasReallyOldMessages() {
        if (pendingMessages.isEmpty())
            return false;

        // Takes the minimum timestamp instead of the first list entry, so the result does not
        // depend on list order.
        PendingMessage oldestMessage = Collections.min(pendingMessages, Comparator.comparing(m -> m.getTimestamp()));
        long secondsSinceOldestMessage = ChronoUnit.SECONDS.between(oldestMessage.getTimestamp(), getNow());
        return secondsSinceOldestMessage > MAX_PENDING_MESSAGE_AGE_IN_SECONDS;
    }

    /**
     * Single clock source for both stamping and age checks; as a package-private, overridable
     * method, a subclass in this package can fix the time.
     */
    Instant getNow() {
        return Instant.now();
    }

    public void leaveAPendingMessage(Object data, EventName eventName) {
        PendingMessage pendingMessage = new PendingMessage();
        pendingMessage.setData(data);
        pendingMessage.setEventName(eventName);
        pendingMessage.setTimestamp(getNow());
        pendingMessages.add(pendingMessage);
    }

    public boolean hasPendingMessages() {
        return pendingMessages.size() > 0;
    }

    /**
     * Returns the live list, so callers that remove delivered messages change this user's queue
     * directly.
     */
    public List<PendingMessage> getPendingMessages() {
        return pendingMessages;
    }

    public long getNumericPageId() {
        return numericPageId;
    }

    public void setNumericPageId(long numericPageId) {
        this.numericPageId = numericPageId;
    }
}
