/*
 * Builds a new list of the 26 uppercase letters A to Z in order; each call returns a fresh list.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters of the contact index.
 */
public class DataHelper {

    public static List<String> getAlphabetData() {
        List<String> letters = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            letters.add(String.valueOf(c));
        }
        return letters;
    }
}
