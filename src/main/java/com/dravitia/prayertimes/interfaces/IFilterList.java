/*
 * Callback contract with a single no-argument filter method that returns nothing.
 */
package com.dravitia.prayertimes.interfaces;

public interface IFilterList {
    void filter();
}
