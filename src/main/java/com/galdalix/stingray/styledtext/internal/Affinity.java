/*
 * Three shared affinity constants built on FlaggedValue: none holds value 0, while weak and strong
 * both hold 1 and differ only by flag.
 */
package com.galdalix.stingray.styledtext.internal;

class Affinity extends FlaggedValue {

    static final Affinity noAffinity = new Affinity(0, false);

    static final Affinity weakAffinity = new Affinity(1, false);
    static final Affinity strongAffinity = new Affinity(1, true);

    Affinity(int value, boolean flag) {
        super(value, flag);
    }

}
