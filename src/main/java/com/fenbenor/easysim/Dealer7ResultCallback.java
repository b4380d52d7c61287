package com.fenbenor.easysim;

import java.util.List;

/**
 * Holds the first two lists for onListPrepared. The third list comes in later as the call
 * argument.
 */
final class Dealer7ResultCallback implements rx.c.b_2 {
    private final Dealer$7 dealer;
    private final List first;
    private final List second;

    private Dealer7ResultCallback(Dealer$7 dealer, List first, List second) {

        this.dealer = dealer;
        this.first = first;
        this.second = second;
    }

    public static rx.c.b_2 create(Dealer$7 dealer, List first, List second) {

        return new Dealer7ResultCallback(dealer, first, second);
    }

    @Override
    public void call(Object object) {
        // The argument must be a List or the cast throws. Null passes through to onListPrepared.
        dealer.onListPrepared(first, second, (List) object);
    }
}
