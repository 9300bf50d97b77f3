/*
 * Declares one lookup from raw screen x and y coordinates to an item object.
 */
package com.brivonia;

public interface IRollOverDetection {
    Object DetectItem(int rawX, int rawY);
}
