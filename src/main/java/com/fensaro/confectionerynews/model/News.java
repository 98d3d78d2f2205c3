/*
 * Holds one news article in three forms: a Jackson target for JSON, an ORMLite row keyed by mId,
 * and a Parcelable passed between Android components. JSON fills most text fields plus the
 * categories, related_news, related_gallery and comments arrays. Those arrays have no columns,
 * while string forms of categories and related news are persisted, as are bookmark, already-seen,
 * popularity and headline value, none of which has a JSON key. Equality and hashing use only mId.
 * writeToParcel and the private Parcel constructor share one fixed field order.
 */
package com.fensaro.confectionerynews.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import framework.androidapp.Log.JLogger;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.Arrays;

@DatabaseTable
public class News implements Parcelable
{
    public static final String BOOKMARK = "mBookmark";
    public static final String TWITTER_CHANNEL = "mTwitterChannel";
    public static final String LOGO = "mLogo";
    public static final String WEBSITE = "mWebsite";
    public static final String EDITION = "mEdition";
    public static final String STRING_RELATED_NEWS = "mStringRelatedNews";
    public static final String STRING_CATEGORIES = "mStringCategories";

    public static final String DURATION = "mDuration";
    public static final String FILE = "mFile";
    public static final String INTERVIEWEE_COMPANY = "mIntervieweeCompany";
    public static final String INTERVIEWEE_FUNCTION = "mIntervieweeFunction";
    public static final String INTERVIEWEE_NAME = "mIntervieweeName";
    public static final String IMAGE = "mImage";
    public static final String STORY = "mStory";
    public static final String INTRODUCTION = "mIntroduction";
    public static final String AUTHOR = "mAuthor";
    public static final String STRAP = "mStrap";
    public static final String HEADLINE = "mHeadLine";
    public static final String HEADLINE_VALUE = "mHeadlineValue";
    public static final String FORMAT = "mFormat";
    public static final String POPULAR_VALUE = "mPopularValue";
    public static final String PUBLICATION_DATE = "mPublicationDate";
    public static final String MODIFICATION_DATE = "mModificationDate";
    public static final String ENABLE_COMMENTS = "mEnableComments";
    public static final String ID = "mId";
    public static final String URL = "mUrl";
    public static final String ALREADY_SEEN = "mAlreadySeen";
    private static final String TAG = News.class.getSimpleName();
    /**
     * Android calls createFromParcel to rebuild a News through the private Parcel constructor, and
     * newArray to get a typed array whose entries start null.
     */
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>()
    {
        @Override
        public News createFromParcel(Parcel source)
        {
            return new News(source); //using parcelable constructor
        }

        @Override
        public News[] newArray(int size)
        {
            return new News[size];
        }
    };
    /**
     * No JSON property maps here; the URL is set only through setURL, by parcelling, or when
     * ORMLite loads the row.
     */
    @DatabaseField(columnName = URL)
    private String mURL;
    /**
     * Primary key and the only field equals and hashCode consult, so a parsed copy and a stored
     * copy with the same id compare equal.
     */
    @DatabaseField(columnName = ID, id = true)
    private int mId;
    @DatabaseField(columnName = ENABLE_COMMENTS)
    private boolean mEnableComments;
    /**
     * Set from JSON modification_date and kept as a plain int, with no date conversion in this
     * class.
     */
    @DatabaseField(columnName = MODIFICATION_DATE)
    private int mModificationDate;
    @DatabaseField(columnName = PUBLICATION_DATE)
    private int mPublicationDate;
    /**
     * The bookmark, popularity, edition, string-form, already-seen and headline-value fields have
     * no JSON property; they hold values set through their setters or loaded from the database.
     */
    @DatabaseField(columnName = BOOKMARK)
    private boolean mBookmark;
    @DatabaseField(columnName = POPULAR_VALUE)
    private int mPopularValue;
    @DatabaseField(columnName = FORMAT)
    private String mFormat;
    @DatabaseField(columnName = HEADLINE)
    private String mHeadline;
    @DatabaseField(columnName = STRAP)
    private String mStrap;
    @DatabaseField(columnName = AUTHOR)
    private String mAuthor;
    @DatabaseField(columnName = INTRODUCTION)
    private String mIntroduction;
    @DatabaseField(columnName = STORY)
    private String mStory;
    @DatabaseField(columnName = IMAGE)
    private String mImage;
    @DatabaseField(columnName = INTERVIEWEE_NAME)
    private String mIntervieweeName;
    @DatabaseField(columnName = INTERVIEWEE_FUNCTION)
    private String mIntervieweeFunction;
    @DatabaseField(columnName = INTERVIEWEE_COMPANY)
    private String mIntervieweeCompany;
    @DatabaseField(columnName = FILE)
    private String mFile;
    @DatabaseField(columnName = DURATION)
    private String mDuration;
    /**
     * String forms of the categories and related-news lists are the only way those lists reach the
     * News row, since mCategories and mRelatedNews carry no column.
     */
    @DatabaseField(columnName = STRING_CATEGORIES)
    private String mStringCategories;
    @DatabaseField(columnName = STRING_RELATED_NEWS)
    private String mStringRelatedNews;
    @DatabaseField(columnName = EDITION)
    private int mEdition;
    @DatabaseField(columnName = TWITTER_CHANNEL)
    private String mTwitterChannel;
    @DatabaseField(columnName = WEBSITE)
    private String mWebsite;
    @DatabaseField(columnName = LOGO)
    private String mLogo;
    @DatabaseField(columnName = ALREADY_SEEN)
    private boolean mAlreadySeen;
    /**
     * The column is declared with default -1, but a News built with the public constructor starts
     * at 0 because that constructor leaves this field unset.
     */
    @DatabaseField(columnName = HEADLINE_VALUE, defaultValue = "-1")
    private int mHeadlineValue;
    /**
     * In-memory arrays filled from JSON and parcels; none of them is an ORMLite column. The Parcel
     * constructor reads the length of the gallery and comments arrays, so those two must be
     * non-null when writeToParcel runs.
     */
    private int[] mCategories;
    private int[] mRelatedNews;
    private Gallery[] mRelatedGallery;
    private Comments[] mComments;

    public int getHeadlineValue()
    {
        return mHeadlineValue;
    }

    public void setHeadlineValue(int headlineValue)
    {
        mHeadlineValue = headlineValue;
    }

    public String getTwitterChannel()
    {
        return mTwitterChannel;
    }

    public boolean isAlreadySeen()
    {
        return mAlreadySeen;
    }

    public void setAlreadySeen(boolean alreadySeen)
    {
        mAlreadySeen = alreadySeen;
    }

    @JsonProperty("twitter_channel")
    public void setTwitterChannel(String twitterChannel)
    {
        mTwitterChannel = twitterChannel;
    }

    public String getWebsite()
    {
        return mWebsite;
    }

    /**
     * The JSON key is website_domain, not website.
     */
    @JsonProperty("website_domain")
    public void setWebsite(String website)
    {
        mWebsite = website;
    }

    public String getLogo()
    {
        return mLogo;
    }

    @JsonProperty("logo")
    public void setLogo(String logo)
    {
        mLogo = logo;
    }

    public int getEdition() {return mEdition;}

    public void setEdition(int edition) {mEdition = edition;}

    public boolean isBookmark() {return mBookmark;}

    public void setBookmark(boolean bookmark) {mBookmark = bookmark;}

    public int getPopularValue() {return mPopularValue;}

    public void setPopularValue(int popularValue) {mPopularValue = popularValue;}

    public String getStringCategories() {return mStringCategories;}

    public void setStringCategories(String stringCategories) {mStringCategories = stringCategories;}

    public String getStringRelatedNews() {return mStringRelatedNews;}

    public void setStringRelatedNews(String stringRelatedNews) {mStringRelatedNews = stringRelatedNews;}

    public boolean isEnableComments()
    {
        return mEnableComments;
    }

    @JsonProperty("enable_comments")
    public void setEnableComments(boolean enableComments)
    {
        mEnableComments = enableComments;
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

    public int getModificationDate()
    {
        return mModificationDate;
    }

    @JsonProperty("modification_date")
    public void setModificationDate(int modificationDate)
    {
        mModificationDate = modificationDate;
    }

    public int getPublicationDate()
    {
        return mPublicationDate;
    }

    @JsonProperty("publication_date")
    public void setPublicationDate(int publicationDate)
    {
        mPublicationDate = publicationDate;
    }

    public String getFormat()
    {
        return mFormat;
    }

    @JsonProperty("format")
    public void setFormat(String format)
    {
        mFormat = format;
    }

    public String getHeadline()
    {
        return mHeadline;
    }

    @JsonProperty("headline")
    public void setHeadline(String headline)
    {
        mHeadline = headline;
    }

    public String getStrap()
    {
        return mStrap;
    }

    @JsonProperty("strap")
    public void setStrap(String strap)
    {
        mStrap = strap;
    }

    public String getAuthor()
    {
        return mAuthor;
    }

    @JsonProperty("author")
    public void setAuthor(String author)
    {
        mAuthor = author;
    }

    public String getIntroduction()
    {
        return mIntroduction;
    }

    @JsonProperty("introduction")
    public void setIntroduction(String introduction)
    {
        mIntroduction = introduction;
    }

    public String getStory()
    {
        return mStory;
    }

    @JsonProperty("story")
    public void setStory(String story)
    {
        mStory = story;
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

    public String getIntervieweeName()
    {
        return mIntervieweeName;
    }

    @JsonProperty("interviewee_name")
    public void setIntervieweeName(String intervieweeName)
    {
        mIntervieweeName = intervieweeName;
    }

    public String getIntervieweeFunction()
    {
        return mIntervieweeFunction;
    }

    @JsonProperty("interviewee_function")
    public void setIntervieweeFunction(String intervieweeFunction)
    {
        mIntervieweeFunction = intervieweeFunction;
    }

    public String getIntervieweeCompany()
    {
        return mIntervieweeCompany;
    }

    @JsonProperty("interviewee_company")
    public void setIntervieweeCompany(String intervieweeCompany)
    {
        mIntervieweeCompany = intervieweeCompany;
    }

    public String getFile()
    {
        return mFile;
    }

    @JsonProperty("file")
    public void setFile(String file)
    {
        mFile = file;
    }

    public String getDuration()
    {
        return mDuration;
    }

    @JsonProperty("duration")
    public void setDuration(String duration)
    {
        mDuration = duration;
    }

    public int[] getCategories()
    {
        return mCategories;
    }

    /**
     * JSON categories list, read as ints. The STRING_CATEGORIES field is not touched here, so the
     * two forms change independently.
     */
    @JsonProperty("categories")
    public void setCategories(int[] categories)
    {
        mCategories = categories;
    }

    public int[] getRelatedNews()
    {
        return mRelatedNews;
    }

    /**
     * Likewise, setting related_news leaves mStringRelatedNews untouched.
     */
    @JsonProperty("related_news")
    public void setRelatedNews(int[] relatedNews)
    {
        mRelatedNews = relatedNews;
    }

    public Gallery[] getRelatedGallery()
    {
        return mRelatedGallery;
    }

    /**
     * Each related_gallery entry is parsed with Gallery's own caption and image mappings.
     */
    @JsonProperty("related_gallery")
    public void setRelatedGallery(Gallery[] relatedGallery)
    {
        mRelatedGallery = relatedGallery;
    }

    public Comments[] getComments()
    {
        return mComments;
    }

    /**
     * Each comments entry is parsed with Comments' own mappings, including its publication_date to
     * modification-date mapping.
     */
    @JsonProperty("comments")
    public void setComments(Comments[] comments)
    {
        mComments = comments;
    }

    public String getURL()
    {
        return mURL;
    }

    public void setURL(String URL)
    {
        mURL = URL;
    }

    /**
     * Starts the four arrays empty rather than null, so JSON lacking those keys still yields
     * zero-length arrays and writeToParcel has arrays to write. Scalar fields keep Java defaults
     * (0, false, null).
     */
    public News()
    {
        mCategories = new int[0];
        mRelatedNews = new int[0];
        mRelatedGallery = new Gallery[0];
        mComments = new Comments[0];
    }

    /**
     * Equal only to another object whose class is exactly News, not a subclass, with the same mId;
     * all other fields are ignored. Example: two News with id 42 but different headlines are
     * equal, so a HashSet<News> or List.contains treats them as one article.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o != null)
        {
            if(o == this)
            {
                result = true;
            }
            else
            {
                if(o.getClass() == News.class)
                {
                    if(((News) o).getId() == mId)
                    {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Same id, same hash, as equals compares nothing but the id.
     */
    @Override
    public int hashCode()
    {
        return mId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any read out of step
     * misassigns every following value. For example, if the mFormat read were dropped, mHeadline
     * would receive the format string and mStrap the headline.
     */
    private News(Parcel source)
    {
        mURL = source.readString();
        mId = source.readInt();
        // Booleans travel as ints: true is written as 1, and only 1 reads back as true; any other
        // value reads as false.
        mEnableComments = source.readInt() == 1;
        mModificationDate = source.readInt();
        mPublicationDate = source.readInt();
        mBookmark = source.readInt() == 1;
        mPopularValue = source.readInt();
        mFormat = source.readString();
        mHeadline = source.readString();
        mStrap = source.readString();
        mAuthor = source.readString();
        mIntroduction = source.readString();
        mStory = source.readString();
        mImage = source.readString();
        mIntervieweeName = source.readString();
        mIntervieweeFunction = source.readString();
        mIntervieweeCompany = source.readString();
        mFile = source.readString();
        mDuration = source.readString();
        mStringCategories = source.readString();
        // createIntArray reads back the length and elements that writeIntArray wrote; a null
        // array, written as length -1, comes back as null.
        mCategories = source.createIntArray();
        mStringRelatedNews = source.readString();
        mRelatedNews = source.createIntArray();
        // The arrays come back typed, so a rebuilt News can be parcelled again.
        Parcelable[] gallery = source.readParcelableArray(Gallery.class.getClassLoader());
        // readParcelableArray returns a Parcelable[], which cannot be cast to Gallery[]. copyOf
        // copies its elements into a new Gallery[] of the same length, so 3 entries give a
        // Gallery[3].
        mRelatedGallery = Arrays.copyOf(gallery, gallery.length, Gallery[].class);
        JLogger.d(TAG, " taille Gallery = " + mRelatedGallery.length);
        mEdition = source.readInt();
        mTwitterChannel = source.readString();
        mWebsite = source.readString();
        mLogo = source.readString();
        mAlreadySeen = source.readInt() == 1;
        mHeadlineValue = source.readInt();
        // Comments are read last, matching the last write.
        Parcelable[] comments = source.readParcelableArray(Comments.class.getClassLoader());
        mComments = Arrays.copyOf(comments, comments.length, Comments[].class);
        JLogger.d(TAG, "taille comment = " + mComments.length);
    }

    /**
     * Defines the parcel layout: scalars and strings first, then categories and related news each
     * as a string followed by an int array, then the gallery, more scalars, and the comments array
     * last. The Parcel constructor must mirror each step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mURL);
        dest.writeInt(mId);
        dest.writeInt(mEnableComments ? 1 : 0);
        dest.writeInt(mModificationDate);
        dest.writeInt(mPublicationDate);
        dest.writeInt(mBookmark ? 1 : 0);
        dest.writeInt(mPopularValue);
        dest.writeString(mFormat);
        dest.writeString(mHeadline);
        dest.writeString(mStrap);
        dest.writeString(mAuthor);
        dest.writeString(mIntroduction);
        dest.writeString(mStory);
        dest.writeString(mImage);
        dest.writeString(mIntervieweeName);
        dest.writeString(mIntervieweeFunction);
        dest.writeString(mIntervieweeCompany);
        dest.writeString(mFile);
        dest.writeString(mDuration);
        dest.writeString(mStringCategories);
        dest.writeIntArray(mCategories);
        dest.writeString(mStringRelatedNews);
        dest.writeIntArray(mRelatedNews);
        // Elements are written with flags 0 and with their class names, so readParcelableArray can
        // rebuild them using Gallery's class loader.
        dest.writeParcelableArray(mRelatedGallery, 0);
        dest.writeInt(mEdition);
        dest.writeString(mTwitterChannel);
        dest.writeString(mWebsite);
        dest.writeString(mLogo);
        dest.writeInt(mAlreadySeen ? 1 : 0);
        dest.writeInt(mHeadlineValue);
        dest.writeParcelableArray(mComments, 0);
    }
}
