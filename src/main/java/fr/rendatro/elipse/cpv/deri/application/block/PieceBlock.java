/*
 * A block for a tangible piece that only emits: setting its coordinates publishes a move, and
 * incoming actions are ignored.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;

import java.util.HashMap;

public class PieceBlock extends Block {

    public PieceBlock(String id) {
        super(id);
    }

    /**
     * Writes X, Y and EVENT_TYPE into the inherited attributs before sending, so each call reports
     * PIECE_MOVED with the latest position. These are the same keys POIBlock.receipt reads.
     */
    public void setCoordinates(double x, double y) {
        attributs.put(Attribute.X, x);
        attributs.put(Attribute.Y, y);
        attributs.put(Attribute.EVENT_TYPE, DeriEvent.PIECE_MOVED);
        sendAttributs();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("Piece :");
        buf.append(super.toString());

        return (buf.toString());
    }

    public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {
        // Do nothing
    }

}
