/*
 * Wraps one View and exposes chainable methods that act on it only when it is non-null and of the
 * subtype each call needs: TextView, ImageView, CheckBox or AsyncImageView. Otherwise the method
 * logs a warning through JLogger and changes nothing. Every setter returns this, so calls can be
 * chained even after a failed step. The two getters, isShown and getText, return null in the
 * failing cases. Warnings go through JLogger, so they appear only while its master switch is on,
 * and a mismatch is silent otherwise.
 */
package framework.androidapp.UiUtils;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import framework.androidapp.Log.JLogger;
import framework.androidapp.views.AsyncImageView;

/**
 * A ViewWrapper is used to apply easily changes on a view. It mainly avoids NullPointerException
 * and redundant checking on emptiness and types.
 * <p/>
 * Note that this is not infaillible. Be sure to check you object is not null before using it.
 */
public class ViewWrapper {

    private static final String TAG = ViewWrapper.class.getSimpleName();

    /**
     * Fixed at construction and possibly null, which is why each method tests it first.
     */
    private View mWrappedView;

    /**
     * instanceof is false for null, so a null argument takes the else branch, stores null and logs
     * a warning. Any real View, including every subclass, is kept as is.
     */
    public ViewWrapper(View v) {
        if (v instanceof View) {
            mWrappedView = v;
        } else {
            mWrappedView = null;
            JLogger.w(TAG, "You can only instanciate a ViewWrapper with an instance of android.view.View, my friend !! mWrappedWiev current value is NULL.");
        }
    }

    /**
     * Returns the raw view, which may be null. Use it for anything the wrapper does not forward,
     * such as reading the current paint flags.
     */
    public View getView() {
        return mWrappedView;
    }

    /**
     * Works on any TextView subclass, for example a Button. On an ImageView,
     * setText("Hi").setTextColor(c) logs two warnings and leaves the view unchanged.
     */
    public ViewWrapper setText(String text) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof TextView) {
                ((TextView) mWrappedView).setText(text);
            } else {
                JLogger.w(TAG, "SetText(String text) can only be called on an instance of TextView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setText method on a null object");
        }
        return this;
    }

    /**
     * Takes styled text such as spans. A plain String literal argument binds to the String
     * overload instead, because Java picks the most specific match.
     */
    public ViewWrapper setText(CharSequence text) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof TextView) {
                ((TextView) mWrappedView).setText(text);
            } else {
                JLogger.w(TAG, "SetText(CharSequence text) can only be called on an instance of TextView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setText method on a null object");
        }
        return this;
    }

    /**
     * Forwards the BufferType to TextView, which decides whether the text is stored plain,
     * spannable or editable.
     */
    public ViewWrapper setText(String text, TextView.BufferType type) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof TextView) {
                ((TextView) mWrappedView).setText(text, type);
            } else {
                JLogger.w(TAG, "SetText(String text, BufferType type) can only be called on an instance of TextView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setText method on a null object");
        }
        return this;
    }

    /**
     * Expects a resolved ARGB color value, for example 0xFFFF0000 for opaque red. A resource id
     * passed here would be read as a color value.
     */
    public ViewWrapper setTextColor(int color) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof TextView) {
                ((TextView) mWrappedView).setTextColor(color);
            } else {
                JLogger.w(TAG, "setTextColor(int color) can only be called on an instance of TextView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setTextColor method on a null object");
        }
        return this;
    }

    /**
     * Takes one of View.VISIBLE, View.INVISIBLE or View.GONE. The three methods below are
     * fixed-value shortcuts for the same call.
     */
    public ViewWrapper setVisibility(int visibility) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setVisibility(visibility);
            } else {
                JLogger.w(TAG, "setVisibility can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setVisibility method on a null object");
        }
        return this;
    }

    public ViewWrapper setVisible() {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setVisibility(View.VISIBLE);
            } else {
                JLogger.w(TAG, "setVisible can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setVisible method on a null object");
        }
        return this;
    }

    /**
     * INVISIBLE hides the view but keeps its space in the layout.
     */
    public ViewWrapper setInvisible() {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setVisibility(View.INVISIBLE);
            } else {
                JLogger.w(TAG, "setInvisible can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setInvisible method on a null object");
        }
        return this;
    }

    /**
     * GONE hides the view and gives up its space, so neighbouring views may move.
     */
    public ViewWrapper setVisibilityGone() {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setVisibility(View.GONE);
            } else {
                JLogger.w(TAG, "setVisibilityGone can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setVisibilityGone method on a null object");
        }
        return this;
    }

    /**
     * Returns a boxed Boolean that is null when no view is wrapped, so writing if
     * (wrapper.isShown()) would throw NullPointerException on unboxing in that case. When a view
     * is present, Android reports true only if the view and all its ancestors are visible and
     * attached to a window.
     */
    public Boolean isShown() {
        Boolean shown = null;
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
              shown = mWrappedView.isShown();
            } else {
                JLogger.w(TAG, "setVisibility can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setVisibility method on a null object");
        }
        return shown;
    }

    /**
     * Takes a drawable resource id, which Android resolves and sets as the background.
     */
    public ViewWrapper setBackgroundResource(int resId) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setBackgroundResource(resId);
            } else {
                JLogger.w(TAG, "setBackgroundResource(int resId) can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setBackgroundResource method on a null object");
        }
        return this;
    }

    /**
     * Like setTextColor, this takes a color value rather than a resource id.
     */
    public ViewWrapper setBackgroundColor(int color) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setBackgroundColor(color);
            } else {
                JLogger.w(TAG, "setBackgroundColor(int color) can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setBackgroundColor method on a null object");
        }
        return this;
    }

    /**
     * Needs an ImageView, so other view types are refused with a warning.
     */
    public ViewWrapper setImageResource(int resId) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof ImageView) {
                ((ImageView) mWrappedView).setImageResource(resId);
            } else {
                JLogger.w(TAG, "setImageResource(int resId) can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setImageResource method on a null object");
        }
        return this;
    }

    /**
     * Hands the drawable straight to the ImageView, which replaces any image set earlier.
     */
    public ViewWrapper setImageDrawable(Drawable drawable) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof ImageView) {
                ((ImageView) mWrappedView).setImageDrawable(drawable);
            } else {
                JLogger.w(TAG, "setImageDrawable can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setImageDrawable method on a null object");
        }
        return this;
    }

    /**
     * Same ImageView check as the two methods above, and the bitmap is passed on as given.
     */
    public ViewWrapper setImageBitmap(Bitmap bitmap) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof ImageView) {
                ((ImageView) mWrappedView).setImageBitmap(bitmap);
            } else {
                JLogger.w(TAG, "setImageBitmap can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setImageBitmap method on a null object");
        }
        return this;
    }

    /**
     * All load overloads act only on an AsyncImageView and pass their arguments on unchanged, so
     * their meaning is defined by that view's own load methods.
     */
    public ViewWrapper load(String url, int placeHolderId, boolean forceLoadFromUrl, ImageView.ScaleType scaleType) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof AsyncImageView) {
                ((AsyncImageView) mWrappedView).load(url, placeHolderId, forceLoadFromUrl, scaleType);
            } else {
                JLogger.w(TAG, "loadUrl can only be called on an instance of BetaAsyncImageView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call loadUrl method on a null object");
        }
        return this;
    }

    /**
     * Calls the four-argument load with a null scale type, rather than AsyncImageView's own
     * three-argument overload.
     */
    public ViewWrapper load(String url, int placeHolderId, boolean forceLoadFromUrl) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof AsyncImageView) {
                ((AsyncImageView) mWrappedView).load(url, placeHolderId, forceLoadFromUrl, null);
            } else {
                JLogger.w(TAG, "loadUrl can only be called on an instance of BetaAsyncImageView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call loadUrl method on a null object");
        }
        return this;
    }

    /**
     * Forwards to the AsyncImageView overload that takes a URL, placeholder and scale type,
     * without a force flag.
     */
    public ViewWrapper load(String url, int placeHolderId, ImageView.ScaleType scaleType) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof AsyncImageView) {
                ((AsyncImageView) mWrappedView).load(url, placeHolderId, scaleType);
            } else {
                JLogger.w(TAG, "loadUrl can only be called on an instance of BetaAsyncImageView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call loadUrl method on a null object");
        }
        return this;
    }

    /**
     * Only the URL is passed, so the placeholder and the other options are left to
     * AsyncImageView's one-argument load.
     */
    public ViewWrapper load(String url) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof AsyncImageView) {
                ((AsyncImageView) mWrappedView).load(url);
            } else {
                JLogger.w(TAG, "loadUrl can only be called on an instance of BetaAsyncImageView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call loadUrl method on a null object");
        }
        return this;
    }

    /**
     * Passes the URL and the placeholder id to AsyncImageView's two-argument load.
     */
    public ViewWrapper load(String url, int placeHolderId) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof AsyncImageView) {
                ((AsyncImageView) mWrappedView).load(url, placeHolderId);
            } else {
                JLogger.w(TAG, "loadUrl can only be called on an instance of BetaAsyncImageView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call loadUrl method on a null object");
        }
        return this;
    }


    /**
     * Returns null when there is no TextView, which callers can tell apart from an empty
     * CharSequence returned by a real TextView.
     */
    public CharSequence getText() {
        CharSequence sequence = null;
        if (mWrappedView != null) {
            if (mWrappedView instanceof TextView) {
                sequence = ((TextView) mWrappedView).getText();
            } else {
                JLogger.w(TAG, "getText can only be called on an instance of TextView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call getText method on a null object");
        }
        return sequence;
    }

    /**
     * Accepted by any View. Android makes a view clickable when it is given a listener.
     */
    public ViewWrapper setOnClickListener(View.OnClickListener listener) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setOnClickListener(listener);
            } else {
                JLogger.w(TAG, "setOnClickListener can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setOnClickListener method on a null object");
        }
        return this;
    }

    /**
     * Accepted by any View, in the same way as the click listener above.
     */
    public ViewWrapper setOnLongClickListener(View.OnLongClickListener listener) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setOnLongClickListener(listener);
            } else {
                JLogger.w(TAG, "setOnLongClickListener can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setOnLongClickListener method on a null object");
        }
        return this;
    }

    /**
     * setAnimation only attaches the animation to play at its start time, while startAnimation
     * below starts it at once.
     */
    public ViewWrapper setAnimation(Animation anim) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setAnimation(anim);
            } else {
                JLogger.w(TAG, "setOnClickListener can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setOnClickListener method on a null object");
        }
        return this;
    }

    /**
     * Starts the animation immediately on the wrapped view.
     */
    public ViewWrapper startAnimation(Animation anim) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.startAnimation(anim);
            } else {
                JLogger.w(TAG, "setOnClickListener can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setOnClickListener method on a null object");
        }
        return this;
    }

    /**
     * Applies only to TextView and its subclasses.
     */
    public ViewWrapper setTypeface(Typeface typeface) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof TextView) {
                ((TextView) mWrappedView).setTypeface(typeface);
            } else {
                JLogger.w(TAG, "setTypeface can only be called on an instance of TextView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setTypeface method on a null object");
        }
        return this;
    }

    /**
     * Replaces every paint flag rather than adding to them. Passing only
     * Paint.STRIKE_THRU_TEXT_FLAG also clears flags already set, such as anti-aliasing, so OR in
     * the current flags from getView() first.
     */
    public ViewWrapper setPaintFlags(int flags) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof TextView) {
                ((TextView) mWrappedView).setPaintFlags(flags);
            } else {
                JLogger.w(TAG, "setPaintFlags can only be called on an instance of TextView");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setPaintFlags method on a null object");
        }
        return this;
    }

    /**
     * The check is for CheckBox specifically, so other CompoundButtons such as a Switch are
     * refused with a warning.
     */
    public ViewWrapper setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof CheckBox) {
                ((CheckBox) mWrappedView).setOnCheckedChangeListener(listener);
            } else {
                JLogger.w(TAG, "setOnCheckedChangeListener can only be called on an instance of CheckBox");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setOnCheckedChangeListener method on a null object");
        }
        return this;
    }

    /**
     * CompoundButton calls its checked-change listener when the state actually changes. Calling
     * this before setOnCheckedChangeListener sets the initial state without firing it.
     */
    public ViewWrapper setChecked(boolean checked) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof CheckBox) {
                ((CheckBox) mWrappedView).setChecked(checked);
            } else {
                JLogger.w(TAG, "setChecked can only be called on an instance of CheckBox");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setChecked method on a null object");
        }
        return this;
    }

    /**
     * Accepts any View, and the drawable is set as the background as given.
     */
    public ViewWrapper setBackgroundDrawable(Drawable drawable) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setBackgroundDrawable(drawable);
            } else {
                JLogger.w(TAG, "setBackgroundDrawable can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setBackgroundDrawable method on a null object");
        }
        return this;
    }

    /**
     * Accepted by any View. It changes the enabled state that Android uses to decide whether the
     * view accepts input.
     */
    public ViewWrapper setEnabled(boolean enabled) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setEnabled(enabled);
            } else {
                JLogger.w(TAG, "setEnabled can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setEnabled method on a null object");
        }
        return this;
    }

    /**
     * Values are in pixels, and all four sides are replaced together, so pass the current values
     * for any side that should stay the same.
     */
    public ViewWrapper setPadding(int left, int top, int right, int bottom) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof View) {
                mWrappedView.setPadding(left, top, right, bottom);
            } else {
                JLogger.w(TAG, "setPadding can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setPadding method on a null object");
        }
        return this;
    }

    /**
     * Needs an ImageView. It changes how the current image is fitted into the view's bounds.
     */
    public ViewWrapper setScaleType(ImageView.ScaleType scaleType) {
        if (mWrappedView != null) {
            if (mWrappedView instanceof ImageView) {
                ((ImageView) mWrappedView).setScaleType(scaleType);
            } else {
                JLogger.w(TAG, "setScaleType can only be called on an instance of View");
            }
        } else {
            JLogger.w(TAG, "You are trying to call setScaleType method on a null object");
        }
        return this;
    }
}
