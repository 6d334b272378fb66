package com.calrevel.mobiledialer.models;

/**
 * Element type of the contact list that GlobalClass keeps as JSON.
 */
public class ContactInfo {
}
