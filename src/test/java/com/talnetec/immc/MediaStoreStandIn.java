/*
 * Gives a ContentProvider whose writes and type lookups all answer nothing, so a test's subclass
 * only has to supply query(), which stays abstract here.
 */
package com.talnetec.immc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * The device's media store, as the tests that pick pictures or videos register it: it holds and
 * takes nothing unless a test's subclass answers (its query says what the device holds).
 */
public abstract class MediaStoreStandIn extends ContentProvider {
	@Override
	public boolean onCreate() {
		// True tells Android the provider loaded, so the framework routes calls to it.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
