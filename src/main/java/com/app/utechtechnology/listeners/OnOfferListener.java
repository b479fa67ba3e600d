/*
 * Callback that receives one Offer through a method sharing the interface's name.
 */
package com.app.utechtechnology.listeners;

import com.app.utechtechnology.models.Offer;

public interface OnOfferListener {
    void OnOfferListener(Offer offer);
}
