package xin.sparkle.wechatlite.database.entity;

/**
 * Plain holder for a chat session with two long timestamps.
 */
public class Session {
    public String username;
    public String lastMessage;
    public long createTime;
    public long updateTime;

}
