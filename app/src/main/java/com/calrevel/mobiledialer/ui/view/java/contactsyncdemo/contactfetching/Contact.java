package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone-book contact with its numbers, its favourite numbers and its photo.
 */
public class Contact {

    public String id;
    public String name;
    public List<ContactPhone> numbers = new ArrayList<>();
    public List<ContactPhone> numbers_fav = new ArrayList<>();
    public List<String> emails_fav = new ArrayList<>();
    public Bitmap photo;

    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
