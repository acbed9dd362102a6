/*
 * Holds a user's profile, follow and vote flags, post and poll counters and image bitmaps, and
 * passes them between Android components as a Parcel. writeToParcel and readFromParcel must keep
 * the same field order, and CREATOR rebuilds instances through the Parcel constructor. Identity
 * rests only on userId: equals, hashCode and compare all read it, so two beans with the same id
 * but different counters are equal. copy overwrites every parceled field from another bean, while
 * the access token stays outside both the parcel and copy.
 */
package com.braletra.smacx.app.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Comparator;

public class UserBean implements Comparable<UserBean>, Comparator<UserBean>, Parcelable {

    /**
     * Sole identity key: equals, hashCode and compare read only this field.
     */
    protected String userId;
    protected String name;
    protected GENDER gender;
    protected String location;
    protected String profilePicURL;
    protected String coverImageURL;
    protected int posts = 0;
    protected int following = 0;
    protected int followers = 0;
    /**
     * Travels as an int of 1 or 0 in the parcel; see writeToParcel and readFromParcel.
     */
    protected boolean followStatus = false;
    protected boolean votedFlag = false;
    protected int privatePollsCount;
    protected int publicPollsCount;
    protected int draftPollsCount;
    protected int rejectedPollsCount;

    // Other Fields
    protected Bitmap coverImageBitmap;
    /**
     * Both bitmaps are parceled with the rest of the bean, so large images enlarge every Parcel
     * that carries a UserBean.
     */
    protected Bitmap profilePicBitmap;
    
    /**
     * Never written to or read from the parcel, and copy leaves it unchanged, so a bean rebuilt
     * from a Parcel has a null token until it is set again.
     */
    protected String accessToken;
    
    public UserBean() {        
    }
    
    /**
     * Used by CREATOR; fills the fields by reading them back in the order writeToParcel wrote
     * them.
     */
    public UserBean(Parcel source) {
        readFromParcel(source);     
    }
    
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    
    public String getAccessToken() {
        return this.accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public GENDER getGender() {
        return this.gender;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return this.location;
    }

    public void setProfilePicURL(String profilePicURL) {
        this.profilePicURL = profilePicURL;
    }

    public String getProfilePicURL() {
        return this.profilePicURL;
    }

    public void setProfilePicBitmap(Bitmap bmp) {
        this.profilePicBitmap = bmp;
    }

    public Bitmap getProfilePicBitmap() {
        return this.profilePicBitmap;
    }

    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    public String getCoverImageURL() {
        return this.coverImageURL;
    }

    public void setCoverImageBitmap(Bitmap bmp) {
        this.coverImageBitmap = bmp;
    }

    public Bitmap getCoverImageBitmap() {
        return this.coverImageBitmap;
    }
    
    public void setFollowStatus(boolean status) {
        this.followStatus = status;
    }
    
    public boolean getFollowStatus() {
        return this.followStatus;
    }
    
    public void setVotedFlag(boolean flag) {
        this.votedFlag = flag;
    }
    
    public boolean getVotedFlag() {
        return this.votedFlag;
    }

    public int getPosts() {
        return posts;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }
    
    public int getPrivatePollsCount() {
        return privatePollsCount;
    }

    public void setPrivatePollsCount(int privatePolls) {
        this.privatePollsCount = privatePolls;
    }
    
    public int getPublicPollsCount() {
        return publicPollsCount;
    }

    public void setPublicPollsCount(int publicPolls) {
        this.publicPollsCount = publicPolls;
    }
    
    public int getDraftPollsCount() {
        return draftPollsCount;
    }

    public void setDraftPollsCount(int draftPollsCount) {
        this.draftPollsCount = draftPollsCount;
    }

    public int getRejectedPollsCount() {
        return rejectedPollsCount;
    }

    public void setRejectedPollsCount(int rejectedPollsCount) {
        this.rejectedPollsCount = rejectedPollsCount;
    }
    
    /**
     * No file descriptors are marked among the contents, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: readFromParcel reads the same 17 values in the same
     * order. Adding, removing or reordering a field must be done in both methods, or every later
     * value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(name);
        // writeParcelable records the object's class so readParcelable can rebuild it; a null
        // gender is written as null and comes back as null.
        out.writeParcelable(gender, flags);
        out.writeString(location);
        out.writeString(profilePicURL);
        out.writeParcelable(profilePicBitmap, flags);
        out.writeString(coverImageURL);
        out.writeParcelable(coverImageBitmap, flags);
        out.writeInt(posts);
        out.writeInt(following);
        out.writeInt(followers);
        // Booleans are sent as ints: true becomes 1 and false becomes 0.
        out.writeInt(followStatus ? 1 : 0);
        out.writeInt(votedFlag ? 1 : 0);
        out.writeInt(privatePollsCount);
        out.writeInt(publicPollsCount);
        out.writeInt(draftPollsCount);
        out.writeInt(rejectedPollsCount);

    }
    
    private void readFromParcel(Parcel in) {
        userId = in.readString();
        name = in.readString();
        // The class's own loader is passed so the GENDER and Bitmap classes can be found while the
        // parcel is unmarshalled.
        gender = in.readParcelable(getClass().getClassLoader());
        location = in.readString();  
        profilePicURL = in.readString();
        profilePicBitmap = (Bitmap)in.readParcelable(getClass().getClassLoader());
        coverImageURL =  in.readString();
        coverImageBitmap = (Bitmap)in.readParcelable(getClass().getClassLoader());
        posts = in.readInt();
        following = in.readInt();
        followers = in.readInt();
        // Only exactly 1 maps back to true; any other int reads as false.
        followStatus = in.readInt() == 1 ? true : false;
        votedFlag = in.readInt() == 1 ? true : false;
        privatePollsCount = in.readInt();
        publicPollsCount = in.readInt();
        draftPollsCount = in.readInt();
        rejectedPollsCount = in.readInt();

    }

    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
    
    /**
     * A null argument is ignored and leaves this bean unchanged. Gender and both bitmaps are
     * assigned by reference, so afterwards both beans share the same Bitmap objects.
     */
    public void copy(UserBean user) {
        if(user != null) {
            this.userId = user.getUserId();
            this.name = user.getName();
            this.gender = user.getGender();
            this.location = user.getLocation();
            this.profilePicURL = user.getProfilePicURL();
            this.profilePicBitmap = user.getProfilePicBitmap();
            this.coverImageURL = user.getCoverImageURL();
            this.coverImageBitmap = user.getCoverImageBitmap();
            this.posts = user.getPosts();
            this.following = user.getFollowing();
            this.followers = user.getFollowers();
            this.followStatus = user.getFollowStatus();
            this.votedFlag  = user.getVotedFlag();
            this.privatePollsCount  = user.getPrivatePollsCount();
            this.publicPollsCount  = user.getPublicPollsCount();
            this.draftPollsCount  = user.getDraftPollsCount();
            this.rejectedPollsCount  = user.getRejectedPollsCount();
        }
    }
        
    /**
     * Two beans are equal when their userIds match, and two null ids count as equal through
     * TextUtils.equals; all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof UserBean && TextUtils.equals(this.userId, ((UserBean)o).getUserId());
    }

    /**
     * Consistent with equals: the same userId gives the same hash, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    /**
     * A null bean sorts before a non-null one, and beans with equal ids give 0. Otherwise the ids
     * compare as strings, so "a12" sorts before "a3" because '1' precedes '3'. If either id is
     * null or empty, the result stays 0 and that bean ties with any other non-null bean.
     */
    @Override
    public int compare(UserBean lhs, UserBean rhs) {
        int result = 0;
        if(lhs == null && rhs == null) {
            result = 0;
        } else if(lhs == null && rhs != null) {
            result = -1;
        } else if(lhs != null && rhs == null) {
            result = 1;
        } else if(!lhs.equals(rhs)) {
            final String userId1 = lhs.getUserId();
            final String userId2 = rhs.getUserId();

            if(!TextUtils.isEmpty(userId1) && !TextUtils.isEmpty(userId2)) {
                result = userId1.compareTo(userId2);
            }
        }

        return result;
    }
    
    /**
     * Delegates to compare, so natural ordering and the Comparator always agree.
     */
    @Override
    public int compareTo(UserBean another) {
        return compare(this, another);
    }
    
    /**
     * Gender, the two flags, the bitmaps and the access token are left out of this text.
     */
    @Override
    public String toString() {
        return "User [UserId=" + userId + ", Name=" + name + ", Location=" + location + ", ProfilePicURL="
                + profilePicURL + ", CoverImageURL=" + coverImageURL + ", Posts=" + posts + ", Followers="
                + followers + ", Following=" + following +  ", PrivatePolls="
                + privatePollsCount + ", PublicPolls=" + publicPollsCount + ", DraftPolls=" + draftPollsCount +
                ",RejectedPolls=" + rejectedPollsCount + "]";
    }
}
