package com.fenbenor.easysim;

import java.util.List;

import rx.e_2;
import rx.f_2;

/**
 * Binds the item list to Dealer$7, so each call passes only its argument on to persistAndEmit.
 */
final class Dealer7ListCallback implements e_2.a_2 {
    private final Dealer$7 dealer;
    private final List items;

    private Dealer7ListCallback(Dealer$7 dealer, List items) {

        this.dealer = dealer;
        this.items = items;
    }

    public static e_2.a_2 create(Dealer$7 dealer, List items) {

        return new Dealer7ListCallback(dealer, items);
    }

    @Override
    public void call(Object object) {
        // A non-f_2 argument throws ClassCastException here. A null argument passes the cast
        // unchanged.
        dealer.persistAndEmit(items, (f_2) object);
    }
}
