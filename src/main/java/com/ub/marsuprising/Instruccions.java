/*
 * Instructions screen that loads its layout and then underlines the whole text of two of its text
 * views.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class Instruccions extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruccions);
		TextView instruccions1 = (TextView) findViewById(R.id.InstruccionsText1);
		// Copying the text into a SpannableString lets one UnderlineSpan run from index 0 to its
		// length, so every character is underlined before setText swaps it in.
		SpannableString content1 = new SpannableString(instruccions1.getText().toString());
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        instruccions1.setText(content1);
        TextView instruccions2 = (TextView) findViewById(R.id.InstruccionsText3);
		SpannableString content2 = new SpannableString(instruccions2.getText().toString());
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        instruccions2.setText(content2);
	}
}
