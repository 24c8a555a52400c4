/*
 * Robolectric tests for three rules. The first is how contact rows are built from raw contact
 * data: mobiles, other numbers and e-mails, and the defaults used when data is missing. The second
 * checks that a SearchInfo and an ObjectCommon with null fields can be written to a parcel and
 * read back in order. The third checks that the bookmark searcher keeps only bookmark rows, most
 * visited first.
 */
package com.cylazo.smartsearch.global;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
	private Activity mActivity;

	@Before
	public void phone() throws Exception {
		host.Phone.fill();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The type is stored as a string in data2. A null type leaves data2 null, and the contact rows
	 * below show that such a number is listed as Other.
	 */
	private void data(android.net.Uri uri, long contact, String value, Integer type) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contact);
		values.put("data1", value);
		values.put("data2", type == null ? null : String.valueOf(type));
		mActivity.getContentResolver().insert(uri, values);
	}

	private static String row(SearchInfo info) {
		return info.mLabel + " / " + info.mSubInfo + " / " + info.mSubPath + " / " + info.mPath;
	}

	@Test
	public void contactsPutMobilesFirstSkipFaxesAndFallBackToDefaults() {
		ContentResolver resolver = mActivity.getContentResolver();
		// The data rows below are keyed to contact ids 5 and 6. The assertions on rows 3 and 4
		// expect these ids to be Carol and Dan.
		for (String name : new String[] { "Carol", "Dan" }) {
			ContentValues values = new ContentValues();
			values.put("display_name", name);
			values.put("lookup", name);
			resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
		}
		// Carol's rows show the rules. Dashes are dropped ("010-1" becomes "0101"). Mobile numbers
		// go to the sub info in insertion order. Work and pager numbers go to the sub path, with
		// pager shown as Other. The home fax is left out.
		data(Phone.CONTENT_URI, 5, "010-1", Phone.TYPE_MOBILE);
		data(Phone.CONTENT_URI, 5, "02-3", Phone.TYPE_WORK);
		data(Phone.CONTENT_URI, 5, "02-4", Phone.TYPE_FAX_HOME);
		data(Phone.CONTENT_URI, 5, "010-2", Phone.TYPE_MOBILE);
		data(Phone.CONTENT_URI, 5, "02-5", Phone.TYPE_PAGER);
		data(Phone.CONTENT_URI, 6, "02-6", null);
		data(Email.CONTENT_URI, 5, "c@work", Email.TYPE_WORK);
		data(Email.CONTENT_URI, 5, "c@mobile", Email.TYPE_MOBILE);

		ImplContactAboveECLAIRSearcher searcher = new ImplContactAboveECLAIRSearcher();
		searcher.onCreate(mActivity);
		// Five items are expected: the three contacts listed in ListsTest plus Carol and Dan.
		assertEquals(5, searcher.makeListItem());
		List<String> rows = new ArrayList<String>();
		for (SearchInfo info : searcher.getListAll()) {
			rows.add(row(info));
		}
		assertEquals("Carol / 0101(Mobile), 0102(Mobile) / 023(Work), 025(Other) / c@work(Work), c@mobile(Mobile)",
				rows.get(3));
		// Dan has no mobile and no e-mail, so the defaults "No number" and "No e-mail" fill those
		// fields, while his untyped number shows as Other.
		assertEquals("Dan / No number / 026(Other) / No e-mail", rows.get(4));
		assertEquals(2, searcher.getListAll().get(3).mKinds);
	}

	@Test
	public void itemsWithoutObjectOrUriCrossAParcelIntact() {
		SearchInfo info = new SearchInfo();
		info.initialize(null, "Mail", "App", null, null, 3, null);
		ObjectCommon obj = new ObjectCommon();
		obj.initialize("Song", null, "/song.mp3", null, 7);
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		ObjectCommon.writeToParcel(parcel, obj);
		// A marker int after the two objects: reading 42 back proves that both readers consumed
		// exactly what was written.
		parcel.writeInt(42);
		parcel.setDataPosition(0);
		assertEquals(3, SearchInfo.CREATOR.createFromParcel(parcel).mKinds);
		assertEquals(7, ObjectCommon.CREATOR.createFromParcel(parcel).mIdx);
		assertEquals(42, parcel.readInt());
	}

	@Test
	public void bookmarksAreOnlyBookmarkRowsMostVisitedFirst() {
		ImplBookmarkSearcher searcher = new ImplBookmarkSearcher();
		searcher.onCreate(mActivity);
		assertEquals(2, searcher.makeListItem());
		assertEquals("Island Travel", searcher.getSearchInfo(0).mLabel);
		assertEquals("Example News", searcher.getSearchInfo(1).mLabel);
		assertEquals("http://travel.example.com/", searcher.getSearchInfo(0).mObj.mObjSubName);
	}
}
