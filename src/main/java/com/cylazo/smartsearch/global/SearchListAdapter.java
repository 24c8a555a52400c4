/*
 * Builds the rows of a search-result list, one per SearchInfo, and colours yellow the part of each
 * label, sub-line and path that matches the current search strings. getView picks a layout by item
 * kind and fills the label, icon, sub-line and optional path line, then alternates row
 * backgrounds. A highlight range comes either from a text match found by applyStyle(String,
 * String, int) or from a stored StyleInfo range looked up by the text's hashCode and applied by
 * applyStyle(String, int, int). Two contact preferences, read once at construction, decide whether
 * a contact's second number and its path are shown.
 */
package com.cylazo.smartsearch.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<SearchInfo> {
	/**
	 * The adapter's own copy of the items; the overridden getCount and getItem read this list.
	 */
	private List<SearchInfo> mList = new ArrayList<SearchInfo>();
	private LayoutInflater mInflater = null;
	/**
	 * Stored highlight ranges for labels, keyed by the label String's hashCode; used only when a
	 * search string is not found in the label text.
	 */
	private HashMap<Integer, ISearchCommonService.StyleInfo> mMainStyleMap = new HashMap<Integer, ISearchCommonService.StyleInfo>();
	/**
	 * Same for sub-lines, keyed by the hashCode of the final sub-line text, after a contact's
	 * numbers have been joined.
	 */
	private HashMap<Integer, ISearchCommonService.StyleInfo> mSubStyleMap = new HashMap<Integer, ISearchCommonService.StyleInfo>();
	private List<String> mSearchStr = new ArrayList<String>();
	private boolean mIsDialogMenu;
	/**
	 * Resource text compared case-insensitively with a contact's two numbers to decide which of
	 * them appear on the sub-line.
	 */
	private String mDefaultNumber;
	/**
	 * Preference tel_of_contact, default true: join a contact's mSubPath onto its sub-line.
	 */
	private boolean mOnTelOfContact;
	/**
	 * Preference mail_of_contact, default false: show a contact's mPath on the path line.
	 */
	private boolean mOnEmailOfContact;
	
	public SearchListAdapter(Context context,
							List<SearchInfo> objects,
							List<String> searchstr,
							HashMap<Integer, ISearchCommonService.StyleInfo> mainstyle,
							HashMap<Integer, ISearchCommonService.StyleInfo> substyle,
							boolean isdialog) {
		super(context, 0, objects);
		
		mInflater = LayoutInflater.from(context);
		// Runs after super so getContext returns the given context; preferences are read only
		// here, so a later change takes effect only in a new adapter.
		updateContactSettings();
		
		mList.clear();
		if(objects != null){
			mList.addAll(objects);
		}
		
		mSearchStr.clear();
		if(searchstr != null){
			mSearchStr.addAll(searchstr);
		}
		
		mMainStyleMap.clear();
		if(mainstyle != null){
			mMainStyleMap.putAll(mainstyle);
		}
		
		mSubStyleMap.clear();
		if(substyle != null){
			mSubStyleMap.putAll(substyle);
		}
		
		mIsDialogMenu = isdialog;		
		mDefaultNumber = context.getResources().getString(R.string.defaultnumber);
	}

	private void updateContactSettings() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		mOnTelOfContact = sp.getBoolean("tel_of_contact", true);
		mOnEmailOfContact = sp.getBoolean("mail_of_contact", false);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SearchInfo info = getItem(position);
		// Music rows use their own layout; each call inflates a fresh view and does not reuse
		// convertView.
		if(info.mKinds == CommonData.KINDS_MUSIC)
		{
			view = mInflater.inflate(R.layout.list_item_icon_text_music, parent, false);
		}
		else
		{
			view = mInflater.inflate(R.layout.list_item_icon_text, parent, false);
		}
		ObjViewHolder holder = new ObjViewHolder();
		holder.text = (TextView) view.findViewById(R.id.text);
		holder.text.setSelected(true);
		holder.textsub = (TextView) view.findViewById(R.id.textsub);
		holder.textpath = (TextView) view.findViewById(R.id.textpath);
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.mKinds = 0;
		view.setTag(holder);
		if(mList == null || mList.size() > 0 ){
			String sLabel = info.mLabel.toString();
			// Matching ignores spaces and case: for the label "Jo hn" the compared text is "john",
			// so the search "ohn" matches even though the raw label does not contain it.
			String tmpDest = sLabel.replace(" ", "").toLowerCase();
			if(mSearchStr.size() > 0){
				// Search strings are tried in order: a text match highlights it and stops;
				// otherwise a stored range for this label is applied and stops; otherwise the
				// plain label is set and the next string is tried, so with no hit at all the label
				// stays unstyled.
				for(String s : mSearchStr){
					if(s != null && tmpDest.contains(s.toLowerCase())){
						CharSequence ts = applyStyle(sLabel, s.toLowerCase(), 0);
						holder.text.setText(ts);
						break;
					}
					ISearchCommonService.StyleInfo style = mMainStyleMap.get(sLabel.hashCode());
					if(s != null && style != null){
						CharSequence ts = applyStyle(sLabel, style.mStart, style.mEnd);
						holder.text.setText(ts);
						break;
					}
					holder.text.setText(sLabel);
				}
			}else{
				holder.text.setText(sLabel);
			}
			holder.icon.setImageDrawable(info.mIcon);
			
			// The path line appears only for music items, or for contacts while mail_of_contact is
			// on, and only for a non-empty path; every other case hides it.
			if((info.mKinds == CommonData.KINDS_MUSIC ||
			  (info.mKinds == CommonData.KINDS_CONTACT && mOnEmailOfContact)) && info.mPath != null)
			{
				if(holder.textpath != null)
				{
					if(info.mPath.toString().length() > 0)
					{
						holder.textpath.setText(info.mPath);
						holder.textpath.setVisibility(View.VISIBLE);
						holder.textpath.setSelected(true);
					}
					else
					{
						holder.textpath.setText("");
						holder.textpath.setVisibility(View.GONE);
					}
				}
			}
			else
			{
				if(holder.textpath != null)
				{
					holder.textpath.setText("");
					holder.textpath.setVisibility(View.GONE);
				}
			}
			
			
			if(info.mKinds != CommonData.KINDS_PACKAGE){ 	
				String sSubLabel = info.mSubInfo.toString();
				if(info.mKinds == CommonData.KINDS_CONTACT){
					// Joins a contact's numbers: with sub-info "a" and sub-path "b", neither equal
					// to mDefaultNumber, the sub-line becomes "a, b"; if the sub-info equals
					// mDefaultNumber it is replaced by "b"; an empty sub-path, or one equal to
					// mDefaultNumber, is left out.
					if(mOnTelOfContact) {
						if( ! sSubLabel.equalsIgnoreCase(mDefaultNumber)) {
							if( ! info.mSubPath.toString().equalsIgnoreCase(mDefaultNumber) && info.mSubPath.length() > 0) {
								sSubLabel += ", "+ info.mSubPath.toString();
							}
						} else {
							if( ! info.mSubPath.toString().equalsIgnoreCase(mDefaultNumber) && info.mSubPath.length() > 0) {
								sSubLabel = info.mSubPath.toString();
							}
						}
					}
					
					if(mSearchStr.size() > 0 && sSubLabel != null){
						tmpDest = sSubLabel.replace(" ", "").toLowerCase();
						// Unlike the label loop, a stored-range hit here does not end the loop, so
						// a later search string can replace it with plain or differently styled
						// text.
						for(String s : mSearchStr){
							if(s != null && tmpDest.contains(s.toLowerCase())){
								CharSequence subts = applyStyle(sSubLabel, s.toLowerCase(), 0);
								holder.textsub.setText(subts);
								break;
							}
							ISearchCommonService.StyleInfo style = mSubStyleMap.get(sSubLabel.hashCode());
							if(s != null && style != null){
								CharSequence subts = applyStyle(sSubLabel, style.mStart, style.mEnd);
								holder.textsub.setText(subts);
							}else{
								holder.textsub.setText(sSubLabel);
							}
						}
						
					}else{
						holder.textsub.setText(sSubLabel);
					}
					
					// With mail_of_contact off, sPath stays null and the path line is given null
					// text.
					String sPath = null;
					if(mOnEmailOfContact)
					{
						if(info.mPath != null){
						sPath = info.mPath.toString();
						}
					}
					
					if(mSearchStr.size() > 0 && sPath != null){
						tmpDest = sPath.replace(" ", "").toLowerCase();
						for(String s : mSearchStr){
							if(s != null && tmpDest.contains(s.toLowerCase())){
								CharSequence subts = applyStyle(sPath, s.toLowerCase(), 0);
								holder.textpath.setText(subts);
								break;
							}
							if(holder.textpath != null)
								holder.textpath.setText(sPath);
						}
					}else{
						if(holder.textpath != null)
							holder.textpath.setText(sPath);
					}
				} else {
					if(mSearchStr.size() > 0 && sSubLabel != null){
						tmpDest = sSubLabel.replace(" ", "").toLowerCase();
						for(String s : mSearchStr){
							if(s != null && tmpDest.contains(s.toLowerCase())){
								CharSequence subts = applyStyle(sSubLabel, s.toLowerCase(), 0);
								holder.textsub.setText(subts);
								break;
							}
							ISearchCommonService.StyleInfo style = mSubStyleMap.get(sSubLabel.hashCode());
							if(s != null && style != null){
								CharSequence subts = applyStyle(sSubLabel, style.mStart, style.mEnd);
								holder.textsub.setText(subts);
							}else{
								holder.textsub.setText(sSubLabel);
							}
						}
					}else{
						holder.textsub.setText(sSubLabel);
					}
				}
			} else {
				holder.textsub.setText(info.mSubInfo);
			}
			
			holder.textsub.setSelected(true);
			holder.mKinds = info.mKinds;
			holder.mObj = info.mObj;
			
			// Odd positions get the "other" drawable and even positions the default one, taken
			// from the widget-dialog set or the search-screen set according to mIsDialogMenu.
			if(position % 2 == 1) {
				view.setBackgroundResource( mIsDialogMenu ? R.drawable.widget_list_btn_other : R.drawable.search_list_btn_other);
			} else {
				view.setBackgroundResource( mIsDialogMenu ? R.drawable.widget_list_btn_default : R.drawable.search_list_btn_default);
			}
			view.requestLayout();
		}

		return view;
	}
	
	@Override
	public final int getCount() {
		return mList.size();
	}
	
	@Override
	public final SearchInfo getItem(int position) {
		return mList.get(position);
	}
	
	/**
	 * Colours [start, end) yellow only when 0 <= start < end <= dest.length(); any other range,
	 * such as a stored range longer than the text, returns the text unstyled.
	 */
	public CharSequence applyStyle(String dest, int start, int end) {
		SpannableString buffer = new SpannableString(dest);
		SpannedString str;
		if(start >= 0 && end <= dest.length() && start != end && start <= end) {
			buffer.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str = new SpannedString(buffer);
		} else {
			str = new SpannedString(buffer);
		}
		
		return str;
	}
	
	/**
	 * Highlights the first case-insensitive occurrence of searchSrc in dest, e.g. "us" in "Music"
	 * gives [1, 3); a null or empty searchSrc leaves start and end both 0, so nothing is styled.
	 */
	public CharSequence applyStyle(String dest, String searchSrc, int type) { 
		SpannableString buffer = new SpannableString(dest); 
		
		String tempDest = dest.replace(" ", "").toLowerCase();
		
		int index = 0;
		int start;
		int end = 0;
		if(searchSrc != null && searchSrc.length() > 0) {
			index = dest.toLowerCase().indexOf(searchSrc.toLowerCase());
		}
		
		if(index >= 0) {
			start = index;
		} else {
			start = 0;
		}
		if(searchSrc != null && searchSrc.length() > 0) {
			end = index + searchSrc.length();
		}

		if(start != end && dest.toLowerCase().contains(searchSrc.toLowerCase())) {
			buffer.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if(start != end && tempDest.contains(searchSrc.toLowerCase())) {
			// The match only exists with spaces removed: map its bounds back onto the original text
			int tempDestIndex = tempDest.toLowerCase().indexOf(searchSrc.toLowerCase());

			// newStart is found by counting: take the character just before the match in the
			// space-free text, count how often it occurs up to there, then find that same
			// occurrence in dest and start right after it. For dest "Jo hn" and "ohn": tempDest is
			// "john", the match is at 1, the preceding 'j' occurs once, dest's first 'j' is at 0,
			// so newStart is 1.
			int newStart = 0;
			if(tempDestIndex > 0) {
				char tempDestChar = tempDest.charAt(tempDestIndex - 1);
				int tempDestCount = 0;
				int sameDestCharNum = 0;
				for(int k=0; k < tempDestIndex; k++) {
					if(tempDest.charAt(k) == tempDestChar) {
						tempDestCount++;
					}
				}
				for(int l=0; l < dest.length(); l++) {
					if(dest.toLowerCase().charAt(l) == tempDestChar) {
						sameDestCharNum++;
					}
					if(sameDestCharNum == tempDestCount) {
						newStart = l+1;
						break;
					}
				}
			}
			
			// newEnd counts how often searchSrc's last character occurs in searchSrc, then scans
			// dest from newStart to that many occurrences and ends just after the last one; for
			// "ohn" the single 'n' sits at 4 in "Jo hn", so the span is [1, 5) over "o hn",
			// including its space.
			int newEnd = 0;
			int lastCharNum = 0;
			String lastStr = String.valueOf(searchSrc.charAt(searchSrc.length()-1)).toLowerCase();
			for(int j=0; j < searchSrc.length(); j++) {
				if(lastStr.equalsIgnoreCase(String.valueOf(searchSrc.charAt(j)).toLowerCase())) {
					lastCharNum++;
				}
			}
			
			int sameCharNum = 0;
			for(int i=newStart; i < dest.length(); i++) {
				if(String.valueOf(dest.charAt(i)).toLowerCase().equalsIgnoreCase(String.valueOf(searchSrc.charAt(searchSrc.length()-1)).toLowerCase())) {
					sameCharNum++;
				}
				if(lastCharNum == sameCharNum) {
					newEnd = i+1;
					break;
				}
			}

			buffer.setSpan(new ForegroundColorSpan(Color.YELLOW), newStart, newEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return new SpannedString(buffer);
	}
}
