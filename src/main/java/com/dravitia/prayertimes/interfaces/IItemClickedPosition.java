/*
 * Callback contract that passes one int position to performAction.
 */
package com.dravitia.prayertimes.interfaces;

public interface IItemClickedPosition {
    void performAction(int clickedPosition);
}
