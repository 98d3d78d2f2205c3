/*
 * Represents one reader comment that Jackson fills from JSON, ORMLite stores as a row keyed by
 * mId, and Android's Parcel mechanism carries between components. JSON supplies the id, user name,
 * title and body, and its "publication_date" key lands in mModificationDate. mRelatedNews has no
 * JSON key and is set only through setRelatedNews. writeToParcel and the private Parcel
 * constructor must handle the six fields in the same order.
 */
package com.fensaro.confectionerynews.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable
public class Comments implements Parcelable
{
    public static final String MODIFICATION_DATE = "mModificationDate";
    public static final String RELATED_NEWS = "mRelatedNews";
    public static final String BODY = "mBody";
    public static final String TITLE = "mTitle";
    public static final String USER_NAME = "mUserName";
    public static final String ID = "mId";
    private static final String TAG = Comments.class.getSimpleName();
    /**
     * Android looks up this static field to rebuild Comments from a Parcel; newArray supplies a
     * typed array of the requested size with null entries.
     */
    public static final Parcelable.Creator<Comments> CREATOR = new Parcelable.Creator<Comments>()
    {
        @Override
        public Comments createFromParcel(Parcel source)
        {
            return new Comments(source); //using parcelable constructor
        }

        @Override
        public Comments[] newArray(int size)
        {
            return new Comments[size];
        }
    };
    @DatabaseField(columnName = MODIFICATION_DATE)
    private int mModificationDate;
    @DatabaseField(columnName = RELATED_NEWS)
    private int mRelatedNews;
    @DatabaseField(columnName = ID, id = true)
    private int mId;
    @DatabaseField(columnName = USER_NAME)
    private String mUserName;
    @DatabaseField(columnName = TITLE)
    private String mTitle;
    @DatabaseField(columnName = BODY)
    private String mBody;

    public Comments() {}

    public int getModificationDate()
    {
        return mModificationDate;
    }

    /**
     * The JSON key is publication_date, although the field and column are named for modification
     * date.
     */
    @JsonProperty("publication_date")
    public void setModificationDate(int modificationDate)
    {
        mModificationDate = modificationDate;
    }

    public int getRelatedNews()
    {
        return mRelatedNews;
    }

    /**
     * No JSON property maps here; apart from parcelling and database loading, this setter is the
     * only way the field gets a value.
     */
    public void setRelatedNews(int relatedNews)
    {
        mRelatedNews = relatedNews;
    }

    public int getId()
    {
        return mId;
    }

    @JsonProperty("id")
    public void setId(int id)
    {
        mId = id;
    }

    public String getUserName()
    {
        return mUserName;
    }

    @JsonProperty("user_name")
    public void setUserName(String userName)
    {
        mUserName = userName;
    }

    public String getTitle()
    {
        return mTitle;
    }

    @JsonProperty("title")
    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getBody()
    {
        return mBody;
    }

    @JsonProperty("body")
    public void setBody(String body)
    {
        mBody = body;
    }

    /**
     * Zero: the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads id, user name, title, related news, body and date in exactly the order writeToParcel
     * writes them. Swapping two reads of the same type would silently swap values, for example
     * title and user name.
     */
    private Comments(Parcel source)
    {
        mId = source.readInt();
        mUserName = source.readString();
        mTitle = source.readString();
        mRelatedNews = source.readInt();
        mBody = source.readString();
        mModificationDate = source.readInt();
    }

    /**
     * Each field is written once; any field added here needs a matching read at the same position
     * in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeString(mUserName);
        dest.writeString(mTitle);
        dest.writeInt(mRelatedNews);
        dest.writeString(mBody);
        dest.writeInt(mModificationDate);
    }
}
