/*
 * Turns a received action into a sound played by every registered output listener. The resource id
 * is resolved to a file under the application's res folder.
 */
package fr.rendatro.elipse.cpv.deri.output;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.block.Layer;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.util.HashMap;

import javax.sound.sampled.Clip;

/**
 * Sortie Son.
 *
 */
public class SoundPlayerOutput extends Output {
	
	/**
	 * Clip.
	 */
	public Clip clip;
	/**
	 * Boucle le son.
	 */
	public boolean isLoop;

	/**
	 * Création d'une sortie son.
	 * @param app
	 * @param id
	 */
	public SoundPlayerOutput(IODCore app, String id) {
		super(app,id);
	}
	
	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		// idLayer must name an existing layer, because the layer is used at once. If the layer is
		// disabled or idResource is unknown, nothing is played.
		Layer layer = app.listOfLayers.get(idLayer);
		if(layer.isEnabled() && app.listOfResources.get(idResource) != null) {
			// For example, a resource value of beep.wav gives APP_DIRECTORY + "/res/beep.wav".
			String soundFile = app.APP_DIRECTORY +"/res/"+ app.listOfResources.get(idResource).getResource();

			for (OutputListener outputListener : app.outputListeners) {
				outputListener.playSound(soundFile);				
			}
		}
	}
}
