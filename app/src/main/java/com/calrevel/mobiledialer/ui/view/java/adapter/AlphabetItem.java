package com.calrevel.mobiledialer.ui.view.java.adapter;

/**
 * One entry of an alphabet index: the letter and the position of its first item.
 */
public class AlphabetItem {

    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int position, String word, boolean isActive) {
        this.position = position;
        this.word = word;
        this.isActive = isActive;
    }
}
