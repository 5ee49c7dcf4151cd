/*
 * Empty class with no fields or methods; it holds no state.
 */
package tmc.taxiid.partner.activities.main;

public class MyLocationCircle {}
