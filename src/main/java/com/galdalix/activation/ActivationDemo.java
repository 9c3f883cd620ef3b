/*
 * Prints the activation failure message and then the flag's value, because the local activated
 * flag is set to false and never changed.
 */
package com.galdalix.activation;

public class ActivationDemo {
    public static void run(String[] args) {
        boolean activated = false;

        if (activated) {
            System.out.println("**** Activated - Success!!");
        } else {
            System.out.println("**** Activation Failed.");
        }

        System.out.println("Activation code: " + activated);
    }
}
