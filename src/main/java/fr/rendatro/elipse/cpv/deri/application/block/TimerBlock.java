/*
 * Declares a block whose receipt ignores every layer, action, resource and attribute it is given,
 * so it reacts to nothing.
 */
package fr.rendatro.elipse.cpv.deri.application.block;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriAction;

import java.util.HashMap;

public class TimerBlock extends Block {


    @Override
    public void receipt(String idLayer, DeriAction action, String idResource, HashMap<Attribute, Object> atts) {

    }
}
