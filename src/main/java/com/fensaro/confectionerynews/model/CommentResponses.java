/*
 * Maps a JSON reply with "comment" and "error" keys into two strings. Either one stays null when
 * its key is absent, so callers can test which one was filled.
 */
package com.fensaro.confectionerynews.model;

import org.codehaus.jackson.annotate.JsonProperty;

/** Class Used to  get comment Info from Json parser*/
public class CommentResponses
{
    private static final String TAG = CommentResponses.class.getSimpleName();
    private String mComment;
    private String mError;

    public CommentResponses() {}

    public String getComment()
    {
        return mComment;
    }

    @JsonProperty("comment")
    public void setComment(String comment)
    {
        mComment = comment;
    }

    public String getError()
    {
        return mError;
    }

    @JsonProperty("error")
    public void setError(String error)
    {
        mError = error;
    }
}
