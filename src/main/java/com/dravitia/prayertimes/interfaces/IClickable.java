/*
 * Callback contract that hands an implementer an int position through getPosition.
 */
package com.dravitia.prayertimes.interfaces;

public interface IClickable {
    void getPosition(int position);
}
