/*
 * Copies the fragment's audioIsPlaying flag into and out of a Bundle under the key
 * "audioIsPlaying", so a recreated fragment knows whether audio was playing. No custom bundlers
 * are registered, so the map passed to the helper stays empty.
 */
package com.bradero.connext.review_content;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class ContentReviewAudioFragment$$StateSaver<T extends ContentReviewAudioFragment> extends Injector.Object<T>
{
	private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

	private static final InjectionHelper HELPER = new InjectionHelper(
		"com.bradero.connext.review_content.ContentReviewAudioFragment$$StateSaver", BUNDLERS);

	@Override
	public void restore(T target, Bundle state)
	{
		target.audioIsPlaying = HELPER.getBoolean(state, "audioIsPlaying");
	}

	@Override
	public void save(T target, Bundle state)
	{
		HELPER.putBoolean(state, "audioIsPlaying", target.audioIsPlaying);
	}
}
