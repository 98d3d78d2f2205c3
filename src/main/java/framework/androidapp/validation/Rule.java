/*
 * Contract for one check on a view: true means it passed.
 */
package framework.androidapp.validation;

import android.view.View;

public interface Rule {
	public boolean validate(View view);
}
