package com.dalvadex.bpo.db;

import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.contacts.Contact;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The user's contacts (friends and public accounts): Contact rows, each with the gno of the
 * single chat with that contact.
 */
public class ContactDao {

	/**
	 * The contact whose single chat is gno, or null.
	 */
	public static Contact getContactByGno(String gno) {
		try {
			return x.getDb(MyApp.daoConfig).selector(Contact.class).where("gno", "=", gno).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/**
	 * Number of stored contacts.
	 */
	public static long getAllContactsCount() {
		try {
			return x.getDb(MyApp.daoConfig).selector(Contact.class).count();
		} catch (DbException e) {
			return 0;
		}
	}
}
