/*
 * Routes menu actions to the app: APP_MENU calls appMenu and LAYER_MENU calls layerMenu, while all
 * other actions, including layer navigation, are ignored here. Nothing is stored beyond the app
 * reference.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.util.HashMap;

public class MenuManager extends Block {

	IODCore app;

	public MenuManager(IODCore app, String id) {
		super(id);
		this.app = app;
	}

	@Override
	public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
		switch(action){
		case PREVIOUS:break;
		case NEXT:break;
		case APP_MENU:
			app.appMenu();
			break;
		case LAYER_MENU:
			app.layerMenu();
			break;
		default:break;
		}
	}

}
