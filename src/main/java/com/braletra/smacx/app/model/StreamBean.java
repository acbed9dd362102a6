/*
 * Holds the data for one entry as a mutable bean that Android can pass between components as a
 * Parcelable: text, colours, image URLs, owner, vote and poll state, and book details. Callers
 * fill it through setters. writeToParcel and readFromParcel, reached through CREATOR and the
 * Parcel constructor, move a fixed subset of the fields in one shared order. copy overwrites this
 * bean from another, and equals compares a narrower set of fields than either copy or the parcel
 * carries. Several accessors are named differently from their fields; for example, getCueState
 * reads streamState.
 */
package com.braletra.smacx.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.braletra.smacx.app.util.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class StreamBean implements Parcelable {

    /**
     * Not written to the parcel, not copied and not compared, so it stays null on a bean rebuilt
     * from a parcel until setAssetType is called.
     */
    private AssetType assetType;

    /**
     * Read and written through getCueId and setCueId. It is the first value in the parcel and the
     * first field equals compares, where TextUtils.equals treats two nulls as equal.
     */
    private String Id;

    private String message;

    private String mBackgroundColor;

    private String mFontColor;

    private String mBackgroundURL;

    private String mBackgroundURLWide;

    private String mIconURL;

    /**
     * Parcelled as an int and compared in equals; no range is enforced on it.
     */
    private int mWidth;

    private String mFontStyle;

    /**
     * Exposed as getCueState and setCueState; it is parcelled as an int and compared in equals.
     */
    private int streamState;

    private UserBean mCueOwner;

    private String mSearchKey;

    private int upVotes;

    private int downVotes;

    private boolean isUpVoted;

    private boolean isDownVoted;

    private boolean isFlagged;

    /**
     * Kept as a raw string that is parcelled, copied and compared as text; nothing in this class
     * parses it.
     */
    private String mCueJSON;

    private int mMembersCount;

    /**
     * May be null. copy always replaces it with a new list, which is empty when the source has
     * none. It is parcelled with writeSerializable, so it travels as a Java-serialized ArrayList.
     */
    private ArrayList<String> mMembersGroups;

    private String mShareUrl;

    private int mCommentsCount;

    private int mExpressionsCount;

    private int mPoll_ts;

    /**
     * Starts as an empty list, so getmPollresultsList returns non-null until a caller sets null.
     * copy shares the source's list instance instead of building a new one.
     */
    private ArrayList<PollResultsBean> mPollresultsList = new ArrayList<>();

    private String mDescription;

    private String mPolledID;

    private int mTotalVotes;

    /**
     * Stays null until set and is parcelled with writeParcelable; getImageBean hides the null from
     * callers.
     */
    private ImageBean imageBean;

    private String createdAt;

    private int lovesCount;

    private boolean isLoved;

    private String youtubeUrl;

    private String authorName;

    private String bookName;

    /**
     * Parcelled between bookType and bookPurchased, but copy does not carry it.
     */
    private int version;

    private String bookType;

    private String bookAmount;

    private String currency;

    private String bookPurchased;

    /**
     * Defaults to YET_TO_BE on each new bean, including one rebuilt from a parcel, because this
     * field is neither parcelled nor copied.
     */
    private Constants.ZipDownloadStatus mIsBookDownloaded = Constants.ZipDownloadStatus.YET_TO_BE;

    /**
     * Public and set directly. It is not parcelled, copied or compared, so it reads false on a
     * bean rebuilt from a parcel.
     */
    public boolean isHeader;

    private String category;

    private String subType;

    /**
     * The four image URL fields starting here are set through the ImgURL accessors and are not
     * parcelled, copied or compared.
     */
    private String mNormalSnapUrl;

    private String mLargeSnapUrl;

    private String mXlargeSnapUrl;

    private String mThumbnailUrl;

    /**
     * Leaves every field at its Java default except the poll results list and the download status,
     * which have initializers.
     */
    public StreamBean() {

    }

    public void setCueId(String cueId) {
        this.Id = cueId;
    }

    public String getCueId() {
        return this.Id;
    }

    public void setCueMessage(String cueMessage) {
        this.message = cueMessage;
    }

    public String getCueMessage() {
        return this.message;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public String getBackgroundColor() {
        return this.mBackgroundColor;
    }

    public void setFontColor(String foregroundColor) {
        this.mFontColor = foregroundColor;
    }

    public String getFontColor() {
        return this.mFontColor;
    }

    public void setBackgroundURL(String backgroundURL) {
        this.mBackgroundURL = backgroundURL;
    }

    public String getBackgroundURL() {
        return this.mBackgroundURL;
    }

    public void setBackgroundURLWide(String backgroundURLWide) {
        this.mBackgroundURLWide = backgroundURLWide;
    }

    public String getBackgroundURLWide() {
        return this.mBackgroundURLWide;
    }

    public void setIconURL(String iconURL) {
        this.mIconURL = iconURL;
    }

    public String getIconURL() {
        return this.mIconURL;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public String getFontStyle() {
        return this.mFontStyle;
    }

    public void setFontStyle(String mFontStyle) {
        this.mFontStyle = mFontStyle;
    }

    public int getCueState() {
        return this.streamState;
    }

    public void setCueState(int cueState) {
        this.streamState = cueState;
    }

    public String getSearchKey() {
        return this.mSearchKey;
    }

    public void setSearchKey(String searchKey) {
        this.mSearchKey = searchKey;
    }

    public int getExpressionsCount() {
        return mExpressionsCount;
    }

    public void setExpressionsCount(int mExpressionsCount) {
        this.mExpressionsCount = mExpressionsCount;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareURL(String mShareUrl) {
        this.mShareUrl = mShareUrl;
    }

    public void setCueOwner(UserBean cueOwner) {
        this.mCueOwner = cueOwner;
    }

    public UserBean getCueOwner() {
        return this.mCueOwner;
    }

    public ArrayList<String> getMembersGroupNames() {
        return this.mMembersGroups;
    }

    public void setMembersGroupNames(ArrayList<String> memberGroupNames) {
        this.mMembersGroups = memberGroupNames;
    }

    public int getMembersCount() {
        return this.mMembersCount;
    }

    public void setMembersCount(int memberCount) {
        this.mMembersCount = memberCount;
    }

    public String getCueJSON() {
        return this.mCueJSON;
    }

    public void setCueJSON(String cueJSON) {
        this.mCueJSON = cueJSON;
    }

    public int getUpVotes() {
        return upVotes;
    }

    public void setUpVotes(int upVotes) {
        this.upVotes = upVotes;
    }

    public int getDownVotes() {
        return downVotes;
    }

    public void setDownVotes(int downVotes) {
        this.downVotes = downVotes;
    }

    public boolean isUpVoted() {
        return isUpVoted;
    }

    public void setUpVoted(boolean isUpVoted) {
        this.isUpVoted = isUpVoted;
    }

    public boolean isDownVoted() {
        return isDownVoted;
    }

    public void setDownVoted(boolean isDownVoted) {
        this.isDownVoted = isDownVoted;
    }

    /**
     * Returns 0, declaring no file descriptors among the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getmCommentsCount() {
        return mCommentsCount;
    }

    public void setmCommentsCount(int mCommentsCount) {
        this.mCommentsCount = mCommentsCount;
    }

    public int getmPoll_ts() {
        return mPoll_ts;
    }

    public void setmPoll_ts(int mPoll_ts) {
        this.mPoll_ts = mPoll_ts;
    }

    public ArrayList<PollResultsBean> getmPollresultsList() {
        return mPollresultsList;
    }

    public void setmPollresultsList(ArrayList<PollResultsBean> mPollresultsList) {
        this.mPollresultsList = mPollresultsList;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getPolledID() {
        return mPolledID;
    }

    public void setPolledID(String mPolledID) {
        this.mPolledID = mPolledID;
    }

    public int getmTotalVotes() {
        return mTotalVotes;
    }

    public void setmTotalVotes(int mTotalVotes) {
        this.mTotalVotes = mTotalVotes;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    /**
     * Writes fields in a fixed order that readFromParcel must mirror value for value and type for
     * type. Inserting, removing or reordering a write without the same change there shifts every
     * later read onto the wrong value. Booleans go out as one byte each, 1 for true and 0 for
     * false. assetType, bookAmount, currency, mIsBookDownloaded, isHeader and the four image URL
     * fields are not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.Id);
        out.writeString(this.message);
        out.writeString(this.mBackgroundColor);
        out.writeString(this.mFontColor);
        out.writeString(this.mBackgroundURL);
        out.writeString(this.mBackgroundURLWide);
        out.writeString(this.mIconURL);
        out.writeString(this.mShareUrl);
        out.writeInt(this.mWidth);
        out.writeInt(this.mExpressionsCount);
        out.writeString(this.mFontStyle);
        out.writeInt(this.streamState);
        out.writeString(this.mSearchKey);
        // The owner is written as a nested Parcelable with its class name, so the reading side
        // must be able to load UserBean's class.
        out.writeParcelable(this.mCueOwner, flags);
        out.writeSerializable(this.mMembersGroups);
        out.writeInt(this.mMembersCount);
        out.writeString(this.mCueJSON);
        out.writeInt(this.mCommentsCount);
        out.writeInt(this.mPoll_ts);
        // Each element is written by PollResultsBean itself, in the form that
        // PollResultsBean.CREATOR reads back.
        out.writeTypedList(this.mPollresultsList);
        out.writeString(this.mDescription);
        out.writeString(this.mPolledID);
        out.writeInt(this.mTotalVotes);
        out.writeInt(this.upVotes);
        out.writeInt(this.downVotes);
        out.writeByte((byte) (this.isUpVoted ? 1 : 0));
        out.writeByte((byte) (this.isDownVoted ? 1 : 0));
        out.writeByte((byte) (this.isFlagged ? 1 : 0));

        // The fields from here to the end follow the three vote flags. The read side keeps the
        // same order, including isLoved before lovesCount, and version between bookType and
        // bookPurchased.
        out.writeParcelable(this.imageBean, flags);
        out.writeString(this.createdAt);
        out.writeByte((byte) (this.isLoved ? 1 : 0));
        out.writeInt(this.lovesCount);
        out.writeString(this.youtubeUrl);
        out.writeString(this.authorName);
        out.writeString(this.bookName);
        out.writeString(this.bookType);
        out.writeInt(this.version);
        out.writeString(this.bookPurchased);
        out.writeString(this.category);
        out.writeString(this.subType);
    }

    /**
     * Lets Parcel-based code rebuild beans. createFromParcel defers to the Parcel constructor, and
     * newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<StreamBean> CREATOR = new Parcelable.Creator<StreamBean>() {

        @Override
        public StreamBean createFromParcel(Parcel in) {
            return new StreamBean(in);
        }

        @Override
        public StreamBean[] newArray(int size) {
            return new StreamBean[size];
        }
    };

    /**
     * Used by CREATOR. Fields missing from the parcel keep their initializers, so the poll list is
     * replaced by the one read, but mIsBookDownloaded stays YET_TO_BE.
     */
    public StreamBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel writes; the unchecked casts rely on the writer
     * having stored ArrayList values.
     */
    private void readFromParcel(Parcel in) {
        this.Id = in.readString();
        this.message = in.readString();
        this.mBackgroundColor = in.readString();
        this.mFontColor = in.readString();
        this.mBackgroundURL = in.readString();
        this.mBackgroundURLWide = in.readString();
        this.mIconURL = in.readString();
        this.mShareUrl = in.readString();
        this.mWidth = in.readInt();
        this.mExpressionsCount = in.readInt();
        this.mFontStyle = in.readString();
        this.streamState = in.readInt();
        this.mSearchKey = in.readString();
        // Passes StreamBean's class loader so the nested Parcelable's class can be resolved;
        // imageBean is read the same way further down.
        this.mCueOwner = in.readParcelable(getClass().getClassLoader());
        // The cast holds because writeToParcel serialized an ArrayList or null, and null comes
        // back as null.
        this.mMembersGroups = (ArrayList<String>) in.readSerializable();
        this.mMembersCount = in.readInt();
        this.mCueJSON = in.readString();
        this.mCommentsCount = in.readInt();
        this.mPoll_ts = in.readInt();
        // readTypedList fills a list the caller supplies, so an ArrayList is created here. Casting
        // it back to the field's type succeeds because of how it was created.
        List<PollResultsBean> pollResultsValues = new ArrayList<>();
        in.readTypedList(pollResultsValues, PollResultsBean.CREATOR);
        this.mPollresultsList = (ArrayList<PollResultsBean>) pollResultsValues;
        this.mDescription = in.readString();
        this.mPolledID = in.readString();
        this.mTotalVotes = in.readInt();
        this.upVotes = in.readInt();
        this.downVotes = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel stores.
        this.isUpVoted = in.readByte() != 0;
        this.isDownVoted = in.readByte() != 0;
        this.isFlagged = in.readByte() != 0;

        this.imageBean = in.readParcelable(getClass().getClassLoader());
        this.createdAt = in.readString();
        this.isLoved = in.readByte() != 0;
        this.lovesCount = in.readInt();
        this.youtubeUrl = in.readString();
        this.authorName = in.readString();
        this.bookName = in.readString();
        this.bookType = in.readString();
        this.version = in.readInt();
        this.bookPurchased = in.readString();
        this.category = in.readString();
        this.subType = in.readString();
    }

    /**
     * Overwrites this bean's fields from other and does nothing when other is null. Not every
     * field is covered: the love counters, YouTube URL, book fields, version, category, subType,
     * assetType, download status, isHeader and image URLs keep this bean's own values. The owner
     * and the member group list get new objects, while the poll results list and the image bean
     * are shared with other.
     */
    public void copy(StreamBean other) {
        if (other != null) {
            this.Id = other.getCueId();
            this.message = other.getCueMessage();
            this.mBackgroundColor = other.getBackgroundColor();
            this.mFontColor = other.getFontColor();
            this.mBackgroundURL = other.getBackgroundURL();
            this.mBackgroundURLWide = other.getBackgroundURLWide();
            this.mIconURL = other.getIconURL();
            this.mShareUrl = other.getShareUrl();
            this.mWidth = other.getWidth();
            this.mExpressionsCount = other.getExpressionsCount();
            this.mFontStyle = other.getFontStyle();
            this.streamState = other.getCueState();
            this.mSearchKey = other.getSearchKey();
            this.mCommentsCount = other.getmCommentsCount();
            // A fresh UserBean receives other's owner through UserBean.copy, so the two beans
            // never hold the same owner object.
            this.mCueOwner = new UserBean();
            if (this.mCueOwner != null) {
                this.mCueOwner.copy(other.getCueOwner());
            }
            // Built fresh so that later changes to other's group list do not reach this bean; when
            // other has no list, this one ends up empty rather than null.
            this.mMembersGroups = new ArrayList<>();
            if (other.getMembersGroupNames() != null && this.mMembersGroups != null) {
                this.mMembersGroups.clear();
                this.mMembersGroups.addAll(other.getMembersGroupNames());
            }
            this.mMembersCount = other.getMembersCount();
            this.mCueJSON = other.getCueJSON();
            this.mPoll_ts = other.getmPoll_ts();
            // Assigned by reference, so both beans hold the same list and edits through either one
            // are seen by both.
            this.mPollresultsList = other.getmPollresultsList();
            this.mCommentsCount = other.mCommentsCount;
            this.mDescription = other.getDescription();
            this.mPolledID = other.getPolledID();
            this.mTotalVotes = other.getmTotalVotes();
            this.upVotes = other.upVotes;
            this.downVotes = other.downVotes;
            this.isUpVoted = other.isUpVoted;
            this.isDownVoted = other.isDownVoted;
            this.isFlagged = other.isFlagged;

            // When other has no image, this bean keeps whatever imageBean it had. When it has one,
            // getImageBean returns other's own instance, not a copy.
            if (other.imageBean != null) {
                this.imageBean = other.getImageBean();
            }
            this.createdAt = other.getCreatedAt();
        }
    }

    /**
     * Background and font colours, owner, member data, poll results, description, polled id, total
     * votes, and the image, love, book and category fields are all ignored here. Strings go
     * through TextUtils.equals, so two nulls match and a null never matches a non-null string.
     * Example: two beans with the same Id and matching compared fields but different bookName
     * values are equal.
     */
    @Override
    public boolean equals(Object object) {
        boolean isSame = false;
        if (object != null && object instanceof StreamBean) {
            StreamBean other = (StreamBean) object;
            if (TextUtils.equals(this.Id, other.getCueId())
                    && TextUtils.equals(this.message,other.getCueMessage())
                    && TextUtils.equals(this.mBackgroundURL, other.getBackgroundURL())
                    && TextUtils.equals(this.mBackgroundURLWide, other.getBackgroundURLWide())
                    && TextUtils.equals(this.mIconURL, other.getIconURL())
                    && TextUtils.equals(this.mShareUrl, other.getShareUrl())
                    && this.mWidth == other.getWidth()
                    && this.mExpressionsCount == other.getExpressionsCount()
                    && TextUtils.equals(this.mFontStyle,other.getFontStyle())
                    && this.streamState == other.getCueState()
                    && TextUtils.equals(this.mSearchKey, other.getSearchKey())
                    && TextUtils.equals(this.mCueJSON, other.getCueJSON())
                    && this.mCommentsCount == other.getmCommentsCount()
                    && this.mPoll_ts == other.getmPoll_ts()
                    && this.upVotes == other.upVotes
                    && this.downVotes == other.downVotes
                    && this.isUpVoted == other.isUpVoted
                    && this.isDownVoted == other.isDownVoted
                    && this.isFlagged == other.isFlagged) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * Prints only a subset of fields. A null owner prints as an empty string, while other null
     * strings print as null through concatenation.
     */
    @Override
    public String toString() {
        String owner = this.mCueOwner != null
                       ? this.mCueOwner.toString()
                       : "";

        String formatted = "StreamBean [CueId=" + this.Id + ", CueMessage=" + this.message +
                ", BackgroundColor=" + this.mBackgroundColor + ", ForegroundColor=" + this.mFontColor +
                ", BackgroundURL=" + this.mBackgroundURL + ", BackgroundURLWide=" + this.mBackgroundURLWide +
                ", IconURl=" + this.mIconURL + ", ShareURl=" + this.mShareUrl + ", Width=" + this.mWidth +
                ", ExpressionCount=" + this.mExpressionsCount + ", FontStyle=" + this.mFontStyle +
                ", CueState=" + this.streamState + ", CueOwner=" + owner + ", SearchKey=" +
                this.mSearchKey + ", UpVotesCount=" + this.upVotes + ", DownVotesCount=" + this.downVotes +
                ", isUpVoted=" + this.isUpVoted + ", isDownVoted=" + this.isDownVoted + ", isFlagged=" +
                this.isFlagged + "]" ;
        return formatted ;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
    }

    /**
     * The fallback object is not stored. Each call on a bean with no image returns a fresh
     * ImageBean, and changes made to it do not reach this bean.
     */
    public ImageBean getImageBean() {
        return (this.imageBean != null) ? this.imageBean : new ImageBean();
    }

    public void setImageBean(ImageBean imageBean) {
        this.imageBean = imageBean;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getLovesCount() {
        return lovesCount;
    }

    public void setLovesCount(int lovesCount) {
        this.lovesCount = lovesCount;
    }

    public boolean isLoved() {
        return isLoved;
    }

    public void setLoved(boolean loved) {
        isLoved = loved;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookPurchased() {
        return bookPurchased;
    }

    public void setBookPurchased(String isBookPurchased) {
        this.bookPurchased = isBookPurchased;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Reads the download status, which only setmIsBookDownloaded changes after construction.
     */
    public Constants.ZipDownloadStatus getmIsBookDownloaded() {
        return mIsBookDownloaded;
    }

    public void setmIsBookDownloaded(Constants.ZipDownloadStatus mIsBookDownloaded) {
        this.mIsBookDownloaded = mIsBookDownloaded;
    }

    public String getBookAmount() {
        return bookAmount;
    }

    public void setBookAmount(String bookAmount) {
        this.bookAmount = bookAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setNormalImgURL(String mNormalSnapUrl){
        this.mNormalSnapUrl = mNormalSnapUrl;
    }

    public String getNormalImgURL(){
        return this.mNormalSnapUrl;
    }

    public void setLargeImgURL(String mLargeSnapUrl){
        this.mLargeSnapUrl = mLargeSnapUrl;
    }

    public String getLargeImgURL(){
        return this.mLargeSnapUrl;
    }

    public void setXLargeImgURL(String xLargeImgURL){
        this.mXlargeSnapUrl = xLargeImgURL;
    }

    public String getXLargeImgURL(){
        return this.mXlargeSnapUrl;
    }

    public void setThumbImgURL(String thumbImgURL){
        this.mThumbnailUrl = thumbImgURL;
    }

    public String getThumbImgURL(){
        return this.mThumbnailUrl;
    }
}
