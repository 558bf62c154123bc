/*
 * Orders ContactModel objects by their alpha letter with the default-locale Collator; used after
 * the name sort, entries with equal letters keep name order since Collections.sort is stable.
 */
package com.quaralia.mobileframe.view.contacts;

import com.quaralia.androidmobile.v5.contacts.model.ContactModel;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

public class PinyinComparator2 implements Comparator<ContactModel> {

	Collator collator = Collator.getInstance();

	public int compare(ContactModel o1, ContactModel o2) {
		
		CollationKey key1 = collator.getCollationKey(o1.alpha);
		CollationKey key2 = collator.getCollationKey(o2.alpha);
		return key1.compareTo(key2);

	}

}
