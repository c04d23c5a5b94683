/*
 * Callback contract through which implementers receive view data as one string.
 */
package com.telriria.view;

public interface IViewDataListener {
    void getViewData(String data);
}
