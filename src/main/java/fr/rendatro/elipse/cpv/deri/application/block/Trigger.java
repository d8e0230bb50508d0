/*
 * Links an event on a layer, plus a gesture for swipes, to an action on a resource, optionally
 * aimed at a target block or a POI id. POIBlock reads the layer, event and gesture to decide
 * whether a trigger fires. Most fields can be changed through setters, but the POI id is fixed at
 * construction. Triggers sort by event, and getAttributes renders the fields as quoted
 * name="value" text.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;
import fr.rendatro.elipse.cpv.deri.application.utils.Gesture;

public class Trigger implements Comparable<Trigger> {

    /**
     * A null layer means the trigger is active regardless of which layers are enabled, as POIBlock
     * checks.
     */
    private String idLayer;
    private DeriEvent event;
    /**
     * Compared only when the event is SWIPE; other events fire whatever this holds.
     */
    private Gesture gesture;
    private DeriAction action;
    /**
     * May be null; toString and getAttributes then leave out the target id.
     */
    private Block target;
    private String idRessource;
    /**
     * Set only by the constructors, and the third one leaves it null.
     */
    private String idPOI;


    /**
     * This constructor is used for the links that don't have a target block specified
     */
    public Trigger(String idLayer, String idPOI, DeriEvent evt, Gesture gesture, DeriAction action,
                       String idRessource) {
        this.idLayer = idLayer;
        this.event = evt;
        this.gesture = gesture;
        this.action = action;
        this.target = null;
        this.idRessource = idRessource;
        this.idPOI = idPOI;
    }

    public Trigger(String idLayer, String idPOI, DeriEvent evt, Gesture gesture, Block target, DeriAction action,
                   String idRessource) {
        this.idLayer = idLayer;
        this.event = evt;
        this.gesture = gesture;
        this.action = action;
        this.target = target;
        this.idRessource = idRessource;
        this.idPOI = idPOI;
    }

    /**
     * Builds a trigger aimed at a block with no POI id.
     */
    public Trigger(String idLayer, DeriEvent evt, Gesture gesture, Block target, DeriAction action,
                       String idRessource) {
        this.idLayer = idLayer;
        this.event = evt;
        this.gesture = gesture;
        this.action = action;
        this.target = target;
        this.idRessource = idRessource;
        this.idPOI = null;
    }


    public DeriEvent getEvent() {
        return event;
    }

    public void setEvent(DeriEvent event) {
        this.event = event;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public void setGesture(Gesture gesture) {
        this.gesture = gesture;
    }

    public DeriAction getAction() {
        return action;
    }

    public void setAction(DeriAction action) {
        this.action = action;
    }

    public Block getTarget() {
        return target;
    }

    public void setTarget(Block target) {
        this.target = target;
    }

    public String getIdRessource() {
        return idRessource;
    }

    public void setIdRessource(String idRessource) {
        this.idRessource = idRessource;
    }

    public String getIdLayer() {
        return idLayer;
    }

    public String getIdPOI() {
        return idPOI;
    }

    public void setIdLayer(String idLayer) {
        this.idLayer = idLayer;
    }

    /**
     * The target id and the POI id are appended one after the other with no separator. A null
     * resource or layer prints as the text null.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(event);
        buf.append(" --> ");
        buf.append(action);
        buf.append(" / ID Target : ");
        if (target != null) {
            buf.append(target.getId());
        }
        if (idPOI != null)
            buf.append(idPOI);
        buf.append(" / ID Res : ");
        buf.append(idRessource);
        buf.append(" / ID Layer : ");
        buf.append(idLayer);

        return (buf.toString());
    }

    /**
     * Orders by the declaration order of the DeriEvent constants, so sorting groups triggers by
     * event. Triggers with the same event compare equal whatever their action, and a null event on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(Trigger t) {
        return this.event.compareTo(t.event);
    }

    /**
     * Writes one entry for each non-null field, each starting with a space so it can follow an
     * element name. For example, event TAP and layer "L1" with all else null give event="TAP"
     * layer="L1". The POI id is not written.
     */
    public String getAttributes() {

        StringBuilder builder = new StringBuilder();

        if (this.target != null) {
            builder.append(" destination=\"");
            builder.append(target.getId());
            builder.append("\"");
        }

        if (this.event != null) {
            builder.append(" event=\"");
            builder.append(this.event.name());
            builder.append("\"");
        }

        if (this.gesture != null) {
            builder.append(" gesture=\"");
            builder.append(this.gesture.name());
            builder.append("\"");
        }

        if (this.action != null) {
            builder.append(" action=\"");
            builder.append(this.action.name());
            builder.append("\"");
        }

        if (this.idRessource != null) {
            builder.append(" res=\"");
            builder.append(this.idRessource);
            builder.append("\"");
        }

        if (this.idLayer != null) {

            builder.append(" layer=\"");
            builder.append(this.idLayer);
            builder.append("\"");
        }

        return builder.toString();
    }

}
