/*
 * A horizontal compound widget made of a label and an EditText, inflated from one layout. The
 * label text, initial text and hint come from resource ids in the EditTextLabel styleable. The
 * accessors pass text, focus and errors through to the inner EditText.
 */
package com.drabeto.relev.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeto.relev.view.R;

public class EditTextWithLabel extends LinearLayout {

	TextView label;
	EditText text;
	View.OnClickListener listener;

	public EditTextWithLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		// Inflating with attachToRoot set to true puts the children under this layout, so the
		// findViewById calls in initView can find them.
		LayoutInflater.from(context).inflate(R.layout.edittext_with_label, this, true);
		initView(context, attrs);
	}

	private void initView(Context cx, AttributeSet attrs) {
		label = (TextView) findViewById(R.id.label);
		text = (EditText) findViewById(R.id.input);

		TypedArray array = cx.obtainStyledAttributes(attrs,
				R.styleable.EditTextLabel);
		// The attributes are read by index 0, 1 and 2, so this depends on the order of attributes
		// in the EditTextLabel styleable. An id of 0 means the attribute was not set, and nothing
		// is applied.
		int labelId = array.getResourceId(0, 0);
		if (labelId > 0) {
			label.setText(labelId);
		}

		int textId = array.getResourceId(1, 0);
		if (textId > 0) {
			text.setText(textId);
		}

		int hintId = array.getResourceId(2, 0);
		if (hintId > 0) {
			text.setHint(hintId);
		}
		// The TypedArray is recycled only after all three reads.
		array.recycle();
	}

	public boolean setSubViewFocus() {
		return text.requestFocus();
	}

	public EditText getEditText() {
		return text;
	}

	public String getText() {
		return text.getText().toString();
	}

	public void setText(String str) {
		text.setText(str);
	}

	public void setError(String error) {
		text.setError(error);
	}
}
