package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class ImplContactAboveECLAIRSearcher extends ImplContactSearcher {
	HashMap<String,String> mContactMap;
    static final int CONTACTS_ID_COLUMN_INDEX = 0;
    static final int CONTACTS_NAME_COLUMN_INDEX = CONTACTS_ID_COLUMN_INDEX + 1;
    static final int CONTACTS_LOOKUP_COLUMN_INDEX = CONTACTS_NAME_COLUMN_INDEX + 1;

    // Separator between the cached fields of a contact
    private static final String SPLIT_STRING = String.valueOf('\u0001') + String.valueOf('\u0002');

	@Override
	public List<SearchInfo> getListAll() 
	{
		return mItemList;
	}


	@Override
	public SearchInfo getSearchInfo(int location) 
	{
		return mItemList.get(location);
	}

	
	@Override
	public void goAction(View v)
	{
		ObjViewHolder holder = (ObjViewHolder) v.getTag();
		ObjectCommon appObj = holder.mObj;

		Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT");
		intent.setData(appObj.mUri);
		int gap = (int)mContext.getResources().getDimension(R.dimen.quick_contact_gap);
		Rect rect = new Rect(v.getLeft(),	v.getTop() + gap,v.getRight(), 	v.getTop() + v.getHeight() + gap);
		intent.setSourceBounds(rect);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("mode", 1);
		intent.putExtra("exclude_mimes", (String[]) null);

		((Activity)mContext).startActivityForResult(intent, CommonData.CONTACT_GO_ACTION_REQUEST_CODE);	
	}

	@Override
	public void goAction(SearchInfo searchInfo) {
		ObjectCommon appObj = searchInfo.mObj;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(appObj.mUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity)mContext).startActivityForResult(intent, CommonData.CONTACT_GO_ACTION_REQUEST_CODE);	
	}

	@Override
	public void removeContactItem(ObjViewHolder holder)
	{
		ObjectCommon obj = holder.mObj;
		Uri vUri = obj.mUri;

		StringBuilder where = new StringBuilder();
		where.append(ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1");
		mContext.getContentResolver().delete(vUri, where.toString(), null);	
	}

	@Override
	public void initialize()
	{

	}

	@Override
	public int makeListItem()
	{
		Cursor phoneCursor = null;
	    Uri myUri = ContactsContract.Contacts.CONTENT_URI;
	    String defaultNumber = mContext.getString(R.string.defaultnumber);
	    String defaultMail = mContext.getString(R.string.defaultmail);

		if(mItemList !=null && mItemList.size() > 0){
			mItemList.clear();
		}
		
		loadHashMap();
	    try {
	        StringBuilder where = new StringBuilder();
	        where.append(ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1");

	        phoneCursor = mContext.getContentResolver().query(
	                myUri, 
	                mContactProject,
	                where.toString(),
	                null,
	                null);

	        if (phoneCursor != null) {
	            phoneCursor.moveToFirst();

	            while (phoneCursor.isAfterLast() == false) {
	            	SearchInfo info = null;
			        ObjectCommon obj = null;

					long contactId = phoneCursor.getLong(CONTACTS_ID_COLUMN_INDEX);
	            	String cacheOfContact = mContactMap.get(String.valueOf(contactId));	            	
	            	
	            	String[] contactCacheInfo = new String[4];
	            	try{
	            		if(contactCacheInfo != null)
	            			contactCacheInfo = cacheOfContact.split(SPLIT_STRING);
	            	} catch (NullPointerException e)
	            	{

	            	}

	            	// Name
	            	String label = loadFromNameHashMap(phoneCursor, contactId, false, contactCacheInfo[0]);

					if (label != null) {
						info = new SearchInfo();
						obj = new ObjectCommon();
						String lookupkey = phoneCursor.getString(ImplContactAboveECLAIRSearcher.CONTACTS_LOOKUP_COLUMN_INDEX);
						
						// Number 1
						String number_one = null;
						String number_two = null;
						String[] numberArray = loadFromNumberHashMap(contactId, false, contactCacheInfo[1], contactCacheInfo[2]);
						
						if (!TextUtils.isEmpty(numberArray[0]))
							number_one =  numberArray[0].replace("-","");
						else
							number_one = defaultNumber;

						// Number 2
						if (!TextUtils.isEmpty(numberArray[1]))
							number_two =  numberArray[1].replace("-","");
						else
							number_two = defaultNumber;

						// Email
						String email = loadFromEmailHashMap(contactId, false, contactCacheInfo[3]);	// mail
						if (TextUtils.isEmpty(email))
							email = defaultMail;

						obj.initialize(label, number_one, null, Uri.parse("content://com.android.contacts/contacts/lookup/" + lookupkey + "/" + contactId),contactId);
						info.initialize(mContext.getResources().getDrawable(R.drawable.ic_contact),
								label,
								number_one,
								email, number_two, CommonData.KINDS_CONTACT, obj);
	                	mContactMap.put(String.valueOf(contactId), label + SPLIT_STRING + number_one + SPLIT_STRING + number_two + SPLIT_STRING + email);
	                	mItemList.add(info);
	                	if (mItemList.size() % CommonData.GRADUALLY_UPDATE_LIST_NUM == 0) {
	                		if (mGraduallyUpdateCallback != null) {
	                			mHandler.postDelayed(mGraduallyUpdateCallback,0);
	                		}
	                	}
	                }
		        	phoneCursor.moveToNext();
	            }
	        }
	    } finally {
	        if (phoneCursor != null) {
	            phoneCursor.close();
	        }
	    }
	    saveHashMap();
		return mItemList.size();
	}

	private String loadFromAddressHashMap(long contactID, boolean isIgnoreContactID) {
		String retStr = null;

		if (retStr == null){
			Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
			Cursor c = mContext.getContentResolver().query(uri, 
					new String[] {"data1" , "data2"}, 
					StructuredPostal.CONTACT_ID + "='" + String.valueOf(contactID) + "'" , 
					null, 
					null);

			if (c != null) {
				c.moveToFirst();

				while (c.isAfterLast() == false) {
					String address = c.getString(c.getColumnIndex("data1"));
					int addressType = Integer.parseInt(c.getString(c.getColumnIndex("data2")));

					switch (addressType) {
					case StructuredPostal.TYPE_CUSTOM:
						if (retStr == null) {
							retStr = address;
						} else {
							retStr += ", " + address;
						}
						break;

					case StructuredPostal.TYPE_HOME:
						if (retStr == null) {
							retStr = address;
						} else {
							retStr += ", " + address;
						}
						break;

					case StructuredPostal.TYPE_WORK:
						if (retStr == null) {
							retStr = address;
						} else {
							retStr += ", " + address;
						}
						break;

					case StructuredPostal.TYPE_OTHER:
						if (retStr == null) {
							retStr = address;
						} else {
							retStr += ", " + address;
						}
						break;
					}
					c.moveToNext();
				}
				c.close();
			}
		}

		return retStr;
	}

	
	@Override
	public SearchInfo refreshContactItem(SearchInfo oldInfo) {
		Cursor phoneCursor = null;
		Uri myUri = ContactsContract.Contacts.CONTENT_URI;
		String defaultNumber = mContext.getString(R.string.defaultnumber);
		String defaultMail = mContext.getString(R.string.defaultmail);

		SearchInfo info = new SearchInfo();
		loadHashMap();
		try {
			StringBuilder where = new StringBuilder();
			where.append(ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1");

			phoneCursor = mContext.getContentResolver().query(myUri, mContactProject, where.toString(), null, null);

			if (phoneCursor != null) {
				phoneCursor.moveToFirst();

				while (phoneCursor.isAfterLast() == false) {
					long contactId = phoneCursor.getLong(CONTACTS_ID_COLUMN_INDEX);

					if (contactId == oldInfo.mObj.mIdx) // check the old info
					{
						String cacheOfContact = mContactMap.get(String.valueOf(contactId));
						String[] contactCacheInfo = new String[4];

						if (contactCacheInfo != null) {
							if (cacheOfContact != null) {
								contactCacheInfo = cacheOfContact.split(SPLIT_STRING);
							}
						}
						if (mContactMap != null && mContactMap.containsKey(String.valueOf(contactId))) {
							mContactMap.remove(String.valueOf(contactId));
						}

						// Name
						String label = loadFromNameHashMap(phoneCursor, contactId, true, contactCacheInfo[0]);

						if (label != null) {
							ObjectCommon obj = new ObjectCommon();
							String lookupkey = phoneCursor.getString(ImplContactAboveECLAIRSearcher.CONTACTS_LOOKUP_COLUMN_INDEX);

							// Number 1
							String number_one = null;
							String number_two = null;
							String[] numberArray = loadFromNumberHashMap(contactId, true, contactCacheInfo[1], contactCacheInfo[2]);

							if (!TextUtils.isEmpty(numberArray[0])) {
								number_one = numberArray[0].replace("-", "");
							} else {
								number_one = defaultNumber;
							}

							// Number 2
							if (!TextUtils.isEmpty(numberArray[1])) {
								number_two = numberArray[1].replace("-", "");
							} else {
								number_two = defaultNumber;
							}

							// Email
							String email = loadFromEmailHashMap(contactId, true, contactCacheInfo[3]); // mail
							if (TextUtils.isEmpty(email)) {
								email = defaultMail;
							}

							obj.initialize(label, number_one, null, Uri.parse("content://com.android.contacts/contacts/lookup/" + lookupkey + "/" + contactId), contactId);
							info.initialize(mContext.getResources().getDrawable( R.drawable.ic_contact), label,
									number_one, email, number_two, CommonData.KINDS_CONTACT, obj);

							if (mItemList.contains(oldInfo)) {
								mItemList.remove(oldInfo);
							}
							
							mContactMap.put(String.valueOf(contactId), label + SPLIT_STRING + number_one + SPLIT_STRING + number_two + SPLIT_STRING + email);
              				mItemList.add(info);
						}
						break;
					}
					phoneCursor.moveToNext();
				}
			}
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}

		// A contact no longer found (deleted or hidden) leaves the list; the empty item returned
		// tells the caller to drop it too.
		if (info.mLabel == null) {
			mItemList.remove(oldInfo);
		}
		if (!oldInfo.mLabel.equals(info.mLabel) || !oldInfo.mSubInfo.equals(info.mSubInfo) || !oldInfo.mPath.equals(info.mPath) || !oldInfo.mSubPath.equals(info.mSubPath)) {
			saveHashMap();
		} else {
			info = null;
		}
		return info;
	}

	private String loadFromEmailHashMap(long contactID, boolean isIgnoreContactID, String emailCache) {
		String retStr = isIgnoreContactID ? null : emailCache;

		if (retStr == null) {
			Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
			Cursor c = mContext.getContentResolver().query(uri, 
					new String[] {"data1" , "data2"}, 
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + "='" + String.valueOf(contactID) + "'" , 
					null, 
					null);

			if (c != null) {
				c.moveToFirst();

				while (c.isAfterLast() == false) {
					String email = c.getString(c.getColumnIndex("data1")); 
					String emailStrType = c.getString(c.getColumnIndex("data2"));
					int emailType = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;

					if (emailStrType != null) {
						emailType = Integer.parseInt(emailStrType);
					}

					switch (emailType) {
					case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
						if (retStr == null) {
							retStr = email + "(Custom)";
						} else {
							retStr += ", " + email + "(Custom)";
						}
						break;

					case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
						if (retStr == null) {
							retStr = email + "(Home)";
						} else {
							retStr += ", " + email + "(Home)";
						}
						break;

					case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
						if (retStr == null) {
							retStr = email + "(Work)";
						} else {
							retStr += ", " + email + "(Work)";
						}
						break;

					case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
						if (retStr == null) {
							retStr = email + "(Other)";
						} else {
							retStr += ", " + email + "(Other)";
						}
						break;

					case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
						if (retStr == null) {
							retStr = email + "(Mobile)";
						} else {
							retStr += ", " + email + "(Mobile)";
						}
						break;
					} // switch (emailType) {
					c.moveToNext();
				} //while (c.isAfterLast() == false) {
				c.close();
			}//if (c != null) {
		}//if (retStr == null){

		return retStr;
	}

	// 0 : mobile
	// 1 : other number
	private String[] loadFromNumberHashMap(long contactID, boolean isIgnoreContactID, String numberCache, String etcNumberCache) {
		String [] retStr = new String[2];
		retStr[0] = isIgnoreContactID ? null : numberCache; // mobile num
		retStr[1] = isIgnoreContactID ? null : etcNumberCache; // other num.

		if (retStr[0] == null && retStr[1] == null) {
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			Cursor c = mContext.getContentResolver().query(uri, 
					new String[] {"data1" , "data2"}, 
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "='" + String.valueOf(contactID) + "'" , 
					null, 
					null);

			if (c != null) {
				try {
					int numColIdx = c.getColumnIndex("data1");
					int numtypColidx = c.getColumnIndex("data2");
					c.moveToFirst();

					while (c.isAfterLast() == false) {
						String number = c.getString(numColIdx);
						// A row without a type counts as another number.
						int numberType = c.isNull(numtypColidx) ? ContactsContract.CommonDataKinds.Phone.TYPE_OTHER : Integer.parseInt(c.getString(numtypColidx));

						switch (numberType) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
							if (retStr[1] == null) {
								retStr[1] = number + "(Custom)";
							} else {
								retStr[1] += ", " + number + "(Custom)";
							}
							break;

						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							if (retStr[1] == null) {
								retStr[1] = number + "(Home)";
							} else {
								retStr[1] += ", " + number + "(Home)";
							}
							break;

						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							if (retStr[0] == null) {
								retStr[0] = number + "(Mobile)";
							} else {
								retStr[0] += ", " + number + "(Mobile)";
							}
							break;

						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							if (retStr[1] == null) {
								retStr[1] = number + "(Work)";
							} else {
								retStr[1] += ", " + number + "(Work)";
							}
							break;

						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
							// fax numbers are skipped
							break;

						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							// fax numbers are skipped
							break;

						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
						default:
							if (retStr[1] == null) {
								retStr[1] = number + "(Other)";
							} else {
								retStr[1] += ", " + number + "(Other)";
							}
							break;
						}//switch (numberType) {
						c.moveToNext();
					}//while (c.isAfterLast() == false) {
				} finally {
					c.close();
				}
			}//if (c != null) {
		}//if (retStr == null){

		return retStr;
	}

	@SuppressWarnings("deprecation")
	private String loadFromNameHashMap(Cursor phoneCursor, long contactID, boolean isIgnoreContactID, String nameCache) {
		String retStr = isIgnoreContactID ? null : nameCache;

		if (retStr == null && phoneCursor != null) {
			retStr = phoneCursor.getString(CONTACTS_NAME_COLUMN_INDEX);
		}
		return retStr;
	}

	@Override
	public void onCreate(Context cont) 
	{
		super.onCreate(cont);

		mContactProject = new String[] {
				ContactsContract.Contacts._ID, 
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.LOOKUP_KEY
		};
	}


	@Override
	public int updateListItem() 
	{
		return makeListItem();

	}


	@Override
	public int getListSize() 
	{
		return mItemList.size();
	}

	private void loadHashMap() {
		mContactMap = new HashMap<String,String>();
		File filename = new File(mContext.getCacheDir() + "/com_cylazo_smartsearch_ContactsInfo.dat");

		if (filename.exists()){
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename))) {
				mContactMap = (HashMap<String,String>) in.readObject();
			} catch (ClassNotFoundException e) {
				System.out.println(e);
			} catch (IOException e) {
				System.out.println(e);
			}
		}
	}

	private void saveHashMap() {
		File filename = new File(mContext.getCacheDir() + "/com_cylazo_smartsearch_ContactsInfo.dat");

		try {
			if (!filename.exists()) {
				filename.createNewFile();
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename))) {
				out.writeObject(mContactMap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
	}

}
