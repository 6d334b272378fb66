// Part of the stand-in for the app's backend (stubs/server): one line of the rate table (the longest matching prefix wins).
package com.calrevel.mobiledialer.standin;

/** connectCost is charged once per answered call, cost per minute (billed per second); both in currency. */
public record Rate(String prefix, String countryCode, String comment, double connectCost, double cost, String currency) {
}
