package com.fensaro.confectionerynews.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.model.CommentResponses;
import com.fensaro.confectionerynews.model.News;

import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog for posting a comment on the news DataManager holds as current. It listens to Caller only
 * while a post is outstanding.
 */
public class CommentsDialog extends AlertDialog implements Caller.OnCallerResultListener,
		DialogInterface.OnClickListener {

	/*** The Class Constants ***/
	private static final String TAG = "CommentsScreenActivity";

	/*** The Class Variables ***/

	// comment edit titles
	private EditText mTitleComment;

	// comment edit body
	private EditText mBodyComment;

	// title of the article
	private TextView mTitleNews;

	// author of the art
	private TextView mAuthorNews;

	// activity context
	private Context mContext;


	/**
	 * Non-null while a post is in flight, which blocks further sends. onCallResult and onCallError
	 * clear it so the user can send again.
	 */
	private Request mRequest;

	/*** The Overriding Methods ***/
	
	public CommentsDialog(Context context) {
		super(context);
		this.mContext = context;
		// The form with the dialog's own buttons: Send (see onCreate) and Done, which closes it.
		setView(LayoutInflater.from(context).inflate(R.layout.activity_comments_screen, null));
		setButton(BUTTON_POSITIVE, "Send", this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.done), this);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Send keeps the form open, so that a refused comment can be corrected
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickSendComment(v);
			}
		});

		// instanciate the edit title
		mTitleComment = (EditText) findViewById(R.id.edit_text_titles_comment);

		// instanciate the edit body
		mBodyComment = (EditText) findViewById(R.id.edit_text_body_comment);

		// the article title
		mTitleNews = (TextView) findViewById(R.id.textViewTitle);

		// the author that wrote the article
		mAuthorNews = (TextView) findViewById(R.id.textViewAuthor);

		// get the news we are retrieving
		News news = DataManager.getInstance().getCurrentNews();

		// fill the screen with the proper information
		mTitleNews.setText(news.getHeadline());

		// now treat the second text
		Calendar cal = Calendar.getInstance();
		// The modification date is in seconds and is multiplied by 1000 for milliseconds. For
		// example, 1000000000 becomes 1000000000000.
		long time = news.getModificationDate();

		// set nice time for our application
		cal.setTimeInMillis(time * 1000L);
		// Locale.US keeps month names in English whatever the device locale. The day is printed
		// without zero padding.
		String format = "d MMMM yyyy";
		// disp appropriate result with nice formatting
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		mAuthorNews.setText("By " + news.getAuthor() + ", " + sdf.format(cal.getTime()));

		// disp user information if there are some
		dispUserInfos();

	}


	/**
	 * A saved name or email hides its field but still fills it, because onClickSendComment reads
	 * the values back from those views.
	 */
	private void dispUserInfos() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (prefs.getString("prefUsername", null) != null) {
			findViewById(R.id.edit_text_name).setVisibility(View.GONE);
			((TextView) findViewById(R.id.edit_text_name)).setText(prefs.getString("prefUsername", null));
		}
		if (prefs.getString("prefEmail", null) != null) {
			findViewById(R.id.edit_text_email).setVisibility(View.GONE);
			findViewById(R.id.textViewIndicMail).setVisibility(View.GONE);
			((TextView) findViewById(R.id.edit_text_email)).setText(prefs.getString("prefEmail", null));
		}

	}

	/**
	 * On Click Method of button for sending the comment
	 * 
	 * @param v
	 */
	public void onClickSendComment(View v) {
		// check if a same request is on going
		if (mRequest == null) {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			String username = ((TextView) findViewById(R.id.edit_text_name)).getText().toString();
			String email = ((TextView) findViewById(R.id.edit_text_email)).getText().toString();

			// we retrieve the title of the comment
			String titleComment = mTitleComment.getText().toString();

			// we retrieve the body of the comment
			String bodyComment = mBodyComment.getText().toString();

			// Valid means a non-empty name and an email matching Android's address pattern. Title
			// and body are checked separately below.
			boolean isValide = false;
			if(!username.equals("") && Patterns.EMAIL_ADDRESS.matcher(email).matches()){
				isValide = true;

				// keep the user data inside the system: only valid values, as a kept value hides
				// its field in the next form
				preferences.edit().putString("prefUsername", username).commit();
				preferences.edit().putString("prefEmail", email).commit();
			}

			News news = DataManager.getInstance().getCurrentNews();

			// check if we can post the comment
			if (!(mTitleComment.getText().toString().equals("")) && !(mBodyComment.getText().toString().equals("")) && isValide) {

				// add the response listener
				Caller.getInstance().addOnCallerResultListener(this);

				// post the comment
				mRequest = Caller.getInstance().postComment(news, username, email, titleComment, bodyComment);

			}else if(isValide){
				
				// Reached only when name and email are valid but the title or the body is empty.
				Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_all_fields_mandatory), Toast.LENGTH_SHORT).show();

			}

		} else {
			// Taps while mRequest is set land here, so repeated presses don't post the same
			// comment twice.
			JLogger.d(TAG, "comment not posted to prevent spam");
		}

	}
	

	public void onClickDoneComment(View v){
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

	/**
	 * Only the result for the request stored in mRequest is handled; any other request is ignored.
	 */
	@Override
	public void onCallResult(Request req, Object object) {
		// if the request is equal to the request we made
		if (req.equals(mRequest)) {

			// remove the result listener in order not to be called again
			Caller.getInstance().removeOnCallerResultListener(this);

			// check if it is not empty
			if (object != null && object instanceof CommentResponses) {

				// turn into a comment response
				CommentResponses res = (CommentResponses) object;

				
				
				// An error reply has no comment text; otherwise rejection is detected by a
				// substring match on the returned comment text.
				if(res.getError() != null || res.getComment().contains(Constants.ERRORE_COMMENT_IDENTIFIER)){
					
					//message explaining that the comment rejected
					Toast.makeText(mContext,mContext.getResources().getString(R.string.comment_could_not_be_posted) , Toast.LENGTH_LONG).show();
					
					//log the error for debug purpose
					JLogger.d(TAG,res.getError());
					
				}
				
				
				//log the message concerning the comment event
				JLogger.d(TAG, res.getComment());
			}
			// the post has ended: the next send may go
			mRequest = null;
		}
	}

	/**
	 * Clearing mRequest after a failure lets onClickSendComment send again.
	 */
	@Override
	public void onCallError(Request req, Exception exception) {
		// if requests equal
		if (req.equals(mRequest)) {

			// Remove Result Listener
			Caller.getInstance().removeOnCallerResultListener(this);

			// log information
			JLogger.w(TAG, exception.toString());

			// reinit request
			mRequest = null;

		}

	}
}
