/*
 * Empty class in the contacts db package; it declares no members.
 */
package com.quaralia.androidmobile.v5.contacts.db;

public class Contacts_db {
}
