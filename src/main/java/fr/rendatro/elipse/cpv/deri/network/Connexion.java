/*
 * Reads text commands from one socket, line by line, on its own thread. Each line becomes a map
 * from Attribute keys to values, and that map is pushed to the registered observers. The first
 * space-separated word selects the event, and the following words are key=value pairs read by
 * position. Observers receive the map built for that line.
 */
package fr.rendatro.elipse.cpv.deri.network;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;
import fr.rendatro.elipse.cpv.deri.application.utils.Gesture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Observable;

/**
 * Permet la connexion avec une tablette.
 *
 */
public class Connexion extends Observable implements Runnable {
	
	/**
	 * The socket being closed is one of the conditions that ends the reading loop.
	 */
	Socket client;
	
	/**
	 * Création d'une connexion avec le socket indiqué.
	 * @param client
	 */
	public Connexion(Socket client) {
		super();
		this.client = client;
	}

	@Override
	public void run() {
		try {
			BufferedReader plec = new BufferedReader(new InputStreamReader(client.getInputStream()));
			// The loop stops when the socket is closed, when the stream ends, or on a
			// SocketException. Any other IOException reaches the outer catch, which also ends the
			// thread.
			while(! client.isClosed()) {
				try {
					String input = plec.readLine();
					// fin du flux : plus rien ne pourra être lu
					if(input == null)
						break;
					// For example, "TAP x=12.5 y=40" splits into three words and yields
					// {EVENT_TYPE=TAP, X=12.5, Y=40.0}.
					String[] part = input.split(" ");
					HashMap<Attribute, Object> eventFeatures = new HashMap<Attribute, Object>();
					// A first word that matches no case leaves the map empty, so no notification
					// is sent.
					switch(part[0]) {
						case "CLOSE_IOD":
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.CLOSE_IOD);
							break;
						case "DISABLE_ELEMENT": {
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.DISABLE_ELEMENT);
							String[] id = part[1].split("=");
							eventFeatures.put(Attribute.ID, id[1]);
							break; 
						}
						case "EXIT":
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.EXIT);
							break;
						// NEW_IOD, SAVE_IOD and TAP_LONG_TAP also leave the map empty, so they
						// produce no notification.
						case "NEW_IOD":
							break;
						case "OPEN_IOD": {
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.OPEN_IOD);
							String[] filename = part[1].split("=");
							eventFeatures.put(Attribute.FILENAME, filename[1]);
							break;
						}
						case "SAVE_IOD":
							break;
						case "SWITCH_TO_APP":
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.SWITCH_TO_APP);
							break;
						case "SWITCH_TO_APP_MENU":
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.SWITCH_TO_APP_MENU);
							break;
						case "SWITCH_TO_LAYER_MENU":
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.SWITCH_TO_LAYER_MENU);
							break;
							
						case "DOUBLE_TAP": {
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.DOUBLE_TAP);
							// The key text before '=' is never checked. Word 1 is always taken as
							// X and word 2 as Y, and only the text after the first '=' is parsed.
							String[] x = part[1].split("=");
							eventFeatures.put(Attribute.X, Double.parseDouble(x[1]));
							String[] y = part[2].split("=");
							eventFeatures.put(Attribute.Y, Double.parseDouble(y[1]));
							break;
						}
						case "TAP": {
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.TAP);
							String[] x = part[1].split("=");
							eventFeatures.put(Attribute.X, Double.parseDouble(x[1]));
							String[] y = part[2].split("=");
							eventFeatures.put(Attribute.Y, Double.parseDouble(y[1]));
							break;
						}
						case "LONG_TAP": {
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.LONG_TAP);
							String[] x = part[1].split("=");
							eventFeatures.put(Attribute.X, Double.parseDouble(x[1]));
							String[] y = part[2].split("=");
							eventFeatures.put(Attribute.Y, Double.parseDouble(y[1]));
							break;
						}
						case "TAP_LONG_TAP" :
							break;
						case "SWIPE": {
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.SWIPE);
							String[] gesture = part[1].split("=");
							// valueOf needs the exact constant name, for example gesture=LEFT. Any
							// other text throws IllegalArgumentException.
							eventFeatures.put(Attribute.GESTURE, Gesture.valueOf(gesture[1]));
							break;
						}
						
						case "ENABLE_ELEMENT": {
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.ENABLE_ELEMENT);
							String[] id = part[1].split("=");
							eventFeatures.put(Attribute.ID, id[1]);
							break;
						}
						case "PIECE_ENTERED":
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.PIECE_ENTERED);
							break;
						case "PIECE_EXITED":
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.PIECE_EXITED);
							break;
						case "PIECE_MOVED": {
							eventFeatures.put(Attribute.EVENT_TYPE, DeriEvent.PIECE_MOVED);
							String[] x = part[1].split("=");
							eventFeatures.put(Attribute.X, Double.parseDouble(x[1]));
							String[] y = part[2].split("=");
							eventFeatures.put(Attribute.Y, Double.parseDouble(y[1]));
							break;
						}
					}
					// An event is sent only when a case has filled the map, and every case that
					// fills it sets EVENT_TYPE.
					if(eventFeatures.size() > 0)
						sendEvent(eventFeatures);
				} catch (SocketException se) {
					se.printStackTrace();
					// la connexion est rompue : plus rien ne pourra être lu
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Notifie les observateurs de l'événement reçu.
	 */
	public void sendEvent(HashMap<Attribute, Object> eventFeatures) {
		// setChanged must come first, or Observable skips the notification. The observers run on
		// this reading thread.
		setChanged();
		notifyObservers(eventFeatures);
	}
}
