/*
 * Speaks the text held by a resource through every registered output listener, but only when the
 * layer is enabled. The text comes from the resource store, not from atts.
 */
package fr.rendatro.elipse.cpv.deri.output;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.block.Layer;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.util.HashMap;

import javax.sound.sampled.Clip;

/**
 * Sortie Text To Speech.
 *
 */
public class TTSOutput extends Output {
	
	/**
	 * Clip.
	 */
	public Clip clip;
	/**
	 * Boucle le son.
	 */
	public boolean isLoop;

	/**
	 * Création d'une sortie TTS.
	 * @param app
	 * @param id
	 */
	public TTSOutput(IODCore app, String id) {
		super(app,id);
	}
	
	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		// idLayer must name an existing layer, because the layer is used at once. If the resource
		// is missing, playback is skipped.
		Layer layer = app.listOfLayers.get(idLayer);
		if(layer.isEnabled() && app.listOfResources.get(idResource) != null) {
			for (OutputListener outputListener : app.outputListeners) {
				// The resource value is passed as it is, whereas SoundPlayerOutput builds a file
				// path from it.
				outputListener.playText(app.listOfResources.get(idResource).getResource());
			}
		}
	}
}
