/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanbelor.heli.advanced;

public final class EFilterActivity$$ExternalSyntheticApiModelOutline0 {
}
