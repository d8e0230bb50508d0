/*
 * Makes one POI shape react to the events passed to receipt. A touch that lands inside the shape
 * fires each matching, enabled trigger from the inherited listOfTriggers. It then asks every
 * output listener of the shared IODCore to redraw the shape, flagged by whether anything fired.
 * Piece moves are classified by getEvent against listOfPieces, which is updated before the entered
 * or exited event is sent. Selection state lives on the POI itself, not on the block.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;
import fr.rendatro.elipse.cpv.deri.application.utils.Gesture;
import fr.rendatro.elipse.cpv.deri.output.OutputListener;
import fr.rendatro.elipse.tangiblebox.utils.EllipsePOI;
import fr.rendatro.elipse.tangiblebox.utils.POI;
import fr.rendatro.elipse.tangiblebox.utils.RectanglePOI;
import fr.rendatro.elipse.tangiblebox.utils.ShapeOfPOI;

import java.util.ArrayList;
import java.util.HashMap;

public class POIBlock extends Block {

    /**
     * Shared core: its listOfLayers decides whether a trigger's layer is enabled, and its
     * outputListeners receive the feedback drawing.
     */
    public IODCore app;

    /**
     * Geometry used for hit tests and feedback; its concrete class must match what getShape()
     * reports, because receipt casts it by that value.
     */
    public POI poi;


    /**
     * Ids of pieces last seen inside the shape. Through receipt, an id is added only when getEvent
     * found it absent and removed only when it was listed.
     */
    public ArrayList<String> listOfPieces;



    public POIBlock(POI poi, IODCore core) {
        // The block takes the POI's id, so the block and its shape share one identifier.
        super(poi.getID());
        this.app = core;
        this.poi = poi;
        listOfPieces = new ArrayList<String>();
    }


    public void setSelected(boolean s) {
        poi.setSelected(s);
    }

    public boolean isSelected() {
        return poi.isSelected();
    }

    public POI getShape() {
        return (poi);
    }

    /**
     * Dispatches on the EVENT_TYPE attribute; any event kind not listed below is ignored.
     */
    public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
        DeriEvent evt = (DeriEvent) atts.get(Attribute.EVENT_TYPE);
        boolean exists = false;
        double x, y;

        switch (evt) {
            case SWIPE:
            case TAP:
            case DOUBLE_TAP:
            case LONG_TAP:
            case TAP_LONG_TAP:
                // X and Y must be Double values. If either is absent, unboxing throws
                // NullPointerException, which the empty catch below absorbs, so the touch is
                // dropped without feedback.
                try {
                    x = (Double) atts.get(Attribute.X);
                    y = (Double) atts.get(Attribute.Y);
                    if (poi.contains(x, y)) {
                        // Searches if a link has the good event
                        for (Trigger link : listOfTriggers) {
                            // Every enabled trigger with this event sends once, so two matching
                            // triggers send the event twice. A trigger on no layer is always on.
                            if ((link.getIdLayer() == null || app.listOfLayers.get(link.getIdLayer()).isEnabled()) && link.getEvent().equals(evt)) {
                                // For a swipe, the trigger fires only when its gesture equals the
                                // one carried in GESTURE; the gesture is not checked for any other
                                // event.
                                if (evt == DeriEvent.SWIPE) {
                                    Gesture gesture = (Gesture) atts.get(Attribute.GESTURE);
                                    if (gesture == link.getGesture()) {
                                        exists = true;
                                        sendAttributs(evt, gesture);
                                    }
                                } else {
                                    exists = true;
                                    sendAttributs(evt);
                                }
                            }
                        }

                        // Give feedback to the user that the event has been captured
                        switch (poi.getShape()) {
                            // The last argument tells the listener whether any trigger fired, so a
                            // touch inside a shape with no matching trigger is still drawn, with
                            // exists false.
                            case RECTANGLE:
                                RectanglePOI rPOI = (RectanglePOI) poi;
                                for (OutputListener l : app.outputListeners) {
                                    l.displayRectangle(poi.getID(), rPOI.getX(), rPOI.getY(), rPOI.getWidth(), rPOI.getHeight(), true, exists);
                                }

                                break;
                            case ELLIPSE:
                                EllipsePOI ePOI = (EllipsePOI) poi;
                                for (OutputListener l : app.outputListeners) {
                                    l.displayEllipse(poi.getID(), ePOI.getX(), ePOI.getY(), ePOI.getWidth(), ePOI.getHeight(), true, exists);
                                }
                                break;
                            // PATH shapes get no feedback drawing.
                            case PATH:
                                break;
                        }
                    }
                } catch (NullPointerException e) {

                }
                break;

            case PIECE_MOVED:
                String id = (String) atts.get(Attribute.ID);
                // The classification reads listOfPieces before this switch changes it, so the next
                // move of the same id is judged against the updated list.
                DeriEvent pieceEvent = getEvent(atts);

                switch (pieceEvent) {
                    case PIECE_ENTERED:
                        listOfPieces.add(id);
                        sendAttributs(DeriEvent.PIECE_ENTERED);
                        break;
                    case PIECE_EXITED:
                        listOfPieces.remove(id);
                        sendAttributs(DeriEvent.PIECE_EXITED);
                        break;
                    case PIECE_MOVED:
                        sendAttributs(DeriEvent.PIECE_MOVED);
                        break;
                    case NONE:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Classifies a piece move. For id "p1": inside and unlisted gives PIECE_ENTERED, inside and
     * listed gives PIECE_MOVED, outside and listed gives PIECE_EXITED, outside and unlisted gives
     * NONE. It only reads the list. X and Y must be present, since this path has no catch.
     */
    public DeriEvent getEvent(HashMap<Attribute, Object> atts) {
        String id = (String) atts.get(Attribute.ID);
        double x = (Double) atts.get(Attribute.X);
        double y = (Double) atts.get(Attribute.Y);
        if (poi.contains(x, y)) {
            if (listOfPieces.contains(id)) {
                return DeriEvent.PIECE_MOVED;
            } else {
                return DeriEvent.PIECE_ENTERED;
            }
        } else if (listOfPieces.contains(id)) {
            return DeriEvent.PIECE_EXITED;
        } else {
            return DeriEvent.NONE;
        }
    }

    /**
     * Appends the POI's own text after the Block text, on a new line marked with an arrow.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append("\n\r");
        buf.append("\t --> ");
        buf.append(this.poi);

        return (buf.toString());
    }


}
