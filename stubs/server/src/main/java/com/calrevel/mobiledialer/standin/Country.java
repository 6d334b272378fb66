// Part of the stand-in for the app's backend (stubs/server): a country and its dial code (digits only).
package com.calrevel.mobiledialer.standin;

public record Country(int id, String name, String dialCode) {
}
