/*
 * Holds one comment with its author, poll and flag, and moves it between components as a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. CREATOR
 * is what Android uses to rebuild the object on the receiving side.
 */
package com.braletra.smacx.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment on a cue or asset. Parcelable so a comment can travel in a notification intent
 * ("commentObject").
 */
public class CommentBean implements Parcelable {

    /**
     * The name is sent to the server as the comment type, so renaming a constant changes the
     * requests.
     */
    public enum COMMENT_TYPE {
        TEXT
    }

    private String id;
    private String commentText;
    private String pollTitle;
    private String pollId;
    /**
     * Seconds since the epoch, as a string.
     */
    private String createdAt;
    /**
     * The author, kept as a UserBean so that it can be parcelled together with the comment.
     */
    private UserBean userBean;
    private boolean flagged;
    /**
     * Null until a type is set.
     */
    private COMMENT_TYPE commentType;

    public CommentBean() {
    }

    public CommentBean(Parcel source) {
        readFromParcel(source);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getPollTitle() {
        return pollTitle;
    }

    public void setPollTitle(String pollTitle) {
        this.pollTitle = pollTitle;
    }

    public String getPollId() {
        return pollId;
    }

    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public COMMENT_TYPE getCommentType() {
        return commentType;
    }

    public void setCommentType(COMMENT_TYPE commentType) {
        this.commentType = commentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match readFromParcel. The type travels by name, null as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(commentText);
        out.writeString(pollTitle);
        out.writeString(pollId);
        out.writeString(createdAt);
        // writeParcelable records the UserBean's class name and then its fields, or a null marker,
        // so a comment without an author still travels.
        out.writeParcelable(userBean, flags);
        // The flag goes as 1 or 0, and on reading only 1 counts as true.
        out.writeInt(flagged ? 1 : 0);
        out.writeString(commentType != null ? commentType.name() : null);
    }

    private void readFromParcel(Parcel in) {
        id = in.readString();
        commentText = in.readString();
        pollTitle = in.readString();
        pollId = in.readString();
        createdAt = in.readString();
        // The UserBean class loader lets the parcel find that class when it rebuilds the author.
        userBean = in.readParcelable(UserBean.class.getClassLoader());
        flagged = in.readInt() == 1;
        String type = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a COMMENT_TYPE constant,
        // so the writing and reading sides must share the enum.
        commentType = type != null ? COMMENT_TYPE.valueOf(type) : null;
    }

    /**
     * Required static field for Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        public CommentBean createFromParcel(Parcel in) {
            return new CommentBean(in);
        }

        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
