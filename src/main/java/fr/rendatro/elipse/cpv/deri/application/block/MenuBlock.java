/*
 * Reacts to any received message, whatever its action, by asking every output listener of the app,
 * held by the Output superclass, to display its menu.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.output.Output;
import fr.rendatro.elipse.cpv.deri.output.OutputListener;

import java.util.HashMap;

public class MenuBlock extends Output {

	public MenuBlock(IODCore app, String id) {
		super(app,id);
	}

	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		for (OutputListener outputListener : app.outputListeners)
			outputListener.displayMenu();
	}
	
}
