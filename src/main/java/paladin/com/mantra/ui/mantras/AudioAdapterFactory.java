/*
 * Static factory that returns a new RecyclerViewAudioAdapter bound to the given navigation manager
 * on every call.
 */
package paladin.com.mantra.ui.mantras;

import javax.inject.Provider;

public abstract class AudioAdapterFactory implements Provider
{
	public static RecyclerViewAudioAdapter createAudioAdapter(MantrasNavigationManager manager) {
		return new RecyclerViewAudioAdapter(manager);
	}
}
