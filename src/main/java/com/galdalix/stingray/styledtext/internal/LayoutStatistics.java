/*
 * Keeps three static long counters with two private helpers: resetCounters sets all three to zero,
 * and printCounters writes each to standard output between two rows of asterisks.
 */
package com.galdalix.stingray.styledtext.internal;

public class LayoutStatistics {

    private static long bestRowListLookups;
    private static long bestRowListCalculations;

    private static long firstClassCalculations;

    private static void resetCounters() {
        bestRowListLookups = 0;
        bestRowListCalculations = 0;
        firstClassCalculations = 0;
    }

    /**
     * Printed labels differ from the field names: bestRowListLookups appears as
     * getBestRowListForRangeCount and firstClassCalculations as calculateFirstClassElementsCount.
     */
    private static void printCounters() {
        System.out.println("****************************");
        System.out.println("getBestRowListForRangeCount = " +
                bestRowListLookups);
        System.out.println("calculateBestRowListInRangeCount = " +
                bestRowListCalculations);
        System.out.println("calculateFirstClassElementsCount = " +
                firstClassCalculations);
        System.out.println("****************************");
    }

}
