/*
 * Describes one gallery image attached to a news item, usable as a JSON target, an ORMLite row and
 * a Parcelable. Its primary key mId is a String with no JSON mapping, so mId and mRelatedNews are
 * assigned through setters. JSON "caption" fills mContent and "image" fills mImage. Parcelling
 * writes and reads id, content, image and related news in that fixed order.
 */
package com.fensaro.confectionerynews.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable
public class Gallery implements Parcelable
{
    public static final String ID = "mId";
    public static final String RELATED_NEWS = "mRelatedNews";
    public static final String CONTENT = "mContent";
    public static final String IMAGE = "mImage";
    private static final String TAG = Gallery.class.getSimpleName();
    public static final Parcelable.Creator<Gallery> CREATOR = new Parcelable.Creator<Gallery>()
    {
        @Override
        public Gallery createFromParcel(Parcel source)
        {
            return new Gallery(source); //using parcelable constructor
        }

        @Override
        public Gallery[] newArray(int size)
        {
            return new Gallery[size];
        }
    };
    /**
     * String primary key with no JSON key; it stays null until setmId is called or the row is
     * loaded.
     */
    @DatabaseField(columnName = ID, id = true)
    private String mId;
    @DatabaseField(columnName = RELATED_NEWS)
    private int mRelatedNews;
    @DatabaseField(columnName = CONTENT)
    private String mContent;
    @DatabaseField(columnName = IMAGE)
    private String mImage;

    /**
     * Public no-arg constructor needed by Jackson and ORMLite, which instantiate the class before
     * filling its fields.
     */
    public Gallery() {}

    public String getmId()
    {return mId;
    }

    public void setmId(String mId)
    {
        this.mId = mId;
    }

    public int getRelatedNews()
    {
        return mRelatedNews;
    }

    public void setRelatedNews(int relatedNews)
    {
        mRelatedNews = relatedNews;
    }

    public String getContent()
    {
        return mContent;
    }

    /**
     * The JSON "caption" value is stored as mContent, the CONTENT column.
     */
    @JsonProperty("caption")
    public void setContent(String caption)
    {
        mContent = caption;
    }

    public String getImage()
    {
        return mImage;
    }

    @JsonProperty("image")
    public void setImage(String image)
    {
        mImage = image;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Mirrors writeToParcel: three strings, then the int. Reordering either side shifts every
     * later value.
     */
    private Gallery(Parcel source)
    {
        mId = source.readString();
        mContent = source.readString();
        mImage = source.readString();
        mRelatedNews = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mId);
        dest.writeString(mContent);
        dest.writeString(mImage);
        dest.writeInt(mRelatedNews);
    }
}
