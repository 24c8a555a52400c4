/*
 * Shows the about screen with two image buttons. Support opens a chooser for sending email to an
 * address from string resources, and home opens a web page in a viewer. The listeners are fields,
 * assigned before onCreate runs, which attaches them to the layout's buttons.
 */
package com.cylazo.smartsearch.global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class GestureSearchSettingAbout extends Activity {

	private ImageButton mSupport;
	private ImageButton mHome;
	private String strSupport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		strSupport = getResources().getString(
				R.string.dio_ime_settings_about_support);

		// Both ids must exist in the about layout as ImageButtons, or the cast or listener call
		// fails.
		mSupport = (ImageButton) findViewById(R.id.img_btn_support);
		mSupport.setOnClickListener(mSupportListener);

		mHome = (ImageButton) findViewById(R.id.img_btn_home);
		mHome.setOnClickListener(mHomeListener);
	}

	View.OnClickListener mSupportListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// EXTRA_EMAIL takes an array of addresses, hence the one-element array; the chooser
			// lets the user pick an email app.
			String[] strTo = { strSupport };
			send.putExtra(Intent.EXTRA_EMAIL, strTo);
			send.setType("vnd.android.cursor.dir/email");
			startActivity(Intent.createChooser(send, "Email:"));
		}
	};

	View.OnClickListener mRecomListener = new View.OnClickListener() {
		public void onClick(View v) {
			Uri uri = Uri
					.parse("http://market.android.com/search?q=pname:com.cylazo.ime.diopen");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	View.OnClickListener mHomeListener = new View.OnClickListener() {
		public void onClick(View v) {
			Uri uri = Uri.parse("http://www.examplesoft.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

}
