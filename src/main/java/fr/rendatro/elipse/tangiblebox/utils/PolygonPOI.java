package fr.rendatro.elipse.tangiblebox.utils;

/**
 * Does not extend POI, so it cannot be passed where a POI is expected.
 */
public class PolygonPOI {
}
