/*
 * Enum with no constants, so a variable of this type can only hold null.
 */
package fr.rendatro.elipse.tangiblebox.utils;

public enum ColorOfPiece {
}
