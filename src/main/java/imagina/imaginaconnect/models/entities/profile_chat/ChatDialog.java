/*
 * Conversation of the chat list, adapting the server's JSON to the ChatKit IDialog interface. The
 * constructor fills the header fields from JSON, leaving the user list empty and the last message
 * null. The caller fills them through addUser and setLastMessage. The unread count can also be
 * changed later.
 */
package imagina.imaginaconnect.models.entities.profile_chat;

import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One conversation of the conversation list: the other user, the last message and its date.
 */
public class ChatDialog implements IDialog<ChatMessage> {
    public int receiverUserId;
    public String title;
    public String image;
    public String content;
    public String date;
    /**
     * The conversation id is kept as the string form of "conversation_id", which getId returns.
     */
    private final String id;
    /**
     * Not final, so setUnreadCount can replace the server's count.
     */
    private int unreadCount;
    /**
     * Empty after construction. addUser appends to it.
     */
    private final List<ChatUser> users = new ArrayList<>();
    /**
     * Null until setLastMessage is called.
     */
    private ChatMessage lastMessage;

    public ChatDialog(JSONObject object) {
        // Missing keys give an empty string or 0.
        id = object.optString("conversation_id");
        receiverUserId = object.optInt("receiver_user_id");
        title = object.optString("title");
        image = object.optString("image");
        content = object.optString("content");
        date = object.optString("date");
        unreadCount = object.optInt("unread_count");
    }

    public void addUser(ChatUser user) {
        users.add(user);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogPhoto() {
        return image;
    }

    @Override
    public String getDialogName() {
        return title;
    }

    @Override
    public List<ChatUser> getUsers() {
        // Returns the list itself rather than a copy, so later addUser calls show through it.
        return users;
    }

    @Override
    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    @Override
    public void setLastMessage(ChatMessage message) {
        lastMessage = message;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
