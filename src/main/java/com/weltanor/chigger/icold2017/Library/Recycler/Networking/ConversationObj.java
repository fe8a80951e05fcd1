/*
 * Holds the data for one ConversationAdapter row, and its type constant decides how the row is
 * drawn. The six-argument constructor fills a conversation row with id, name, time, new-message
 * count and the Intent to start. The three-argument one fills a chat message with text, time and
 * type only, leaving name and action null and id and count zero. There is no setter for the type,
 * so it is fixed at construction.
 */
package com.weltanor.chigger.icold2017.Library.Recycler.Networking;

import android.content.Intent;

import com.weltanor.chigger.icold2017.Objects.Participant;

public class ConversationObj {

    private String text;
    private String name;
    private long id;
    private String mTime;
    private int mNewMessage ;
    private Participant participant;
    private Intent action;
    /**
     * getType returns one of these values, and ConversationAdapter uses them directly as view
     * types, so each must stay distinct.
     */
    public static final int HEADER_TYPE = 0;
    public static final int MULTI_UP_BUTTON = 2;
    public static final int MESSAGE_RECEIVER = 1;
    public static final int MESSAGE_OWNER = 3;
    private int mtype;
    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public int getNewMessageCount() {
        return mNewMessage;
    }

    public void setNewMessageCount(int mNewMessage) {
        this.mNewMessage = mNewMessage;
    }

    public Intent getAction() {
        return action;
    }

    public void setAction(Intent action) {
        this.action = action;
    }

    public ConversationObj(Long id, String name, String time, int mNewMessage, Intent intent , int type) {
        this.name = name;
        // The Long id is unboxed into the primitive field here.
        this.id = id;
        mTime = time;
        this.mNewMessage = mNewMessage;
        this.action = intent;
        mtype = type;
    }

    // Dung de tao tin nhan
    public ConversationObj(String text, String time,  int type){
        // Only text, type and time are set; getName and getAction then return null.
        this.text = text;
        mtype = type;
        mTime = time;
    }

    public int getType() {
        return mtype;
    }

    public String getText() {
        return text;
    }
}
