package fr.rendatro.elipse.derireader.controls;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;

import java.util.HashMap;
import java.util.Observable;

/**
 * Observable<br/>
 * Allows to transmit the events about touched points and finger position (Attributes) provided by the IOD and read from DERI.
 * These informations will be used to generate gestures and translate a temporal shape into a formal one.
 *
 */
public class ObservableIODReader extends Observable {

	/**
	 * Constructor by default
	 */
	public ObservableIODReader() {
		// basic constructor
	}

	/**
	 * Sends touched points and finger position provided by the IOD
	 *
	 * @param event : representation in key-value pair (Attribute.name->Attribute.value) of an event
	 */
	public void send(HashMap<Attribute, Object> event) {
		// java.util.Observable only notifies when its changed flag is set, and notifyObservers
		// clears it again, so this call is needed on every send.
		setChanged();
		notifyObservers(event);
	}

}
