/*
 * Empty class with no members or behaviour.
 */
package eu.almenex.core.util;

public class Reserved {
}
