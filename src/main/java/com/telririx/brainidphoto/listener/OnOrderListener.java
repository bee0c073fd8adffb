/*
 * Callbacks for actions on an order item, each identified by its integer position.
 */
package com.telririx.brainidphoto.listener;

public interface OnOrderListener {
    void onItemClick(int position);
    void onPayOrder(int position);
    void onCancelOrder(int position);
    void onAlterAddr(int position);
    void onSeeExpress(int position);
    void onSavePhoto(int position);
}
