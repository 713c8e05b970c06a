package com.obrilor.kuaikan.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: the host activity offers the back key to its selected fragment
 * first.
 */
public class FSBaseFragment extends Fragment {

	public FSBaseFragment() {
	}

	/**
	 * @return true when the fragment used the back key itself (e.g. to close a pop-up)
	 */
	public boolean onBackPressed() {
		return false;
	}
}
