/*
 * Declares one method that hands an information string to a display.
 */
package com.telriria.presenter;

public interface IDataPresenter {
    void displayInfo(String info);
}
