/*
 * Shape tags stored in each point of interest; the subclasses shown use RECTANGLE and ELLIPSE.
 */
package fr.rendatro.elipse.tangiblebox.utils;

public enum ShapeOfPOI {

	RECTANGLE, ELLIPSE, PATH

}
