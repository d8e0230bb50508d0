/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package fr.rendatro.elipse.cpv.deri.application.interpretor;

public class ShapeBuilding {

}
