// Part of the stand-in for the app's backend (stubs/server): a currency; perBase = how many units make one unit of the base currency.
package com.calrevel.mobiledialer.standin;

public record Currency(int id, String name, String code, double perBase) {
}
