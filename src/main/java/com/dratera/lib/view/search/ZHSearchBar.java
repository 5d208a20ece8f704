/*
 * Search box that runs a search on every text change and shows the listener's results in a list
 * below it. The constructor builds an input row (an EditText and a cancel button) above a hidden
 * ListView. afterTextChanged sends non-blank input to search and blank input to onSearchCancelled,
 * and the list that comes back is shown through the inner adapter. The cancel button clears the
 * text, which runs afterTextChanged again and so ends the search; the keyboard's search key
 * submits the text. The listener set through setSearchBarListener also supplies item titles and
 * receives item clicks.
 */
package com.dratera.lib.view.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratera.lib.R;

import java.util.List;

/**
 * 搜索栏：输入即搜索，清空或取消时结束搜索，回调交给ZHSearchListener
 */
public class ZHSearchBar extends LinearLayout implements TextWatcher, View.OnClickListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private final EditText input;
	private final TextView cancelButton;
	private final ListView resultList;
	private final ResultAdapter resultAdapter = new ResultAdapter();
	private ZHSearchListener listener;

	public ZHSearchBar(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// 8dp in pixels, truncated; used for all the padding below.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

		LinearLayout bar = new LinearLayout(context);
		bar.setPadding(padding, padding, padding, padding);
		input = new EditText(context);
		input.setSingleLine(true);
		input.setHint(R.string.search_bar_hint);
		// Gives the keyboard a search action key, which onEditorAction handles.
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		input.addTextChangedListener(this);
		input.setOnEditorActionListener(this);
		// Weight 1 with width 0 lets the input take all the width the cancel button leaves.
		bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		cancelButton = new TextView(context);
		cancelButton.setText(R.string.search_bar_cancel);
		cancelButton.setPadding(padding, padding, 0, padding);
		// Hidden until there is text; afterTextChanged toggles it.
		cancelButton.setVisibility(GONE);
		cancelButton.setOnClickListener(this);
		bar.addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		resultList = new ListView(context);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(this);
		resultList.setOnItemLongClickListener(this);
		// Hidden until showResults receives a non-empty list.
		resultList.setVisibility(GONE);
		addView(resultList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setBGResource(int resId) {
		setBackgroundResource(resId);
	}

	public void setSearchBarListener(ZHSearchListener listener) {
		this.listener = listener;
		// A null listener, or a null hint from the listener, keeps the hint already set.
		String hint = listener == null ? null : listener.getHint();
		if (hint != null) {
			input.setHint(hint);
		}
	}

	private String getKeyword() {
		return input.getText().toString();
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String keyword = s.toString();
		// Shown for any text at all, even spaces only.
		cancelButton.setVisibility(keyword.length() > 0 ? VISIBLE : GONE);
		if (listener == null) {
			return;
		}
		listener.onKeywordChanged(keyword);
		// Trimming decides between cancelling and searching. "  " goes to onSearchCancelled, while
		// " ab " calls search with keyword " ab " and constraint "ab".
		String constraint = keyword.trim();
		// The returned list replaces the shown results; null or an empty list hides the result
		// list.
		showResults(constraint.length() == 0 ? listener.onSearchCancelled(keyword)
				: listener.search(keyword, constraint));
	}

	@Override
	public void onClick(View v) {
		hideSoftInput();
		// Setting empty text runs afterTextChanged, which hides the cancel button and calls
		// onSearchCancelled.
		input.setText("");
		input.clearFocus();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideSoftInput();
			if (listener != null) {
				// Passes the raw, untrimmed text, with null as the second argument.
				listener.onSearchSubmitted(getKeyword(), null);
			}
			// Returning true consumes the search action; other editor actions are left to default
			// handling.
			return true;
		}
		return false;
	}

	private void showResults(List<?> results) {
		// The list is kept by reference, not copied.
		resultAdapter.results = results;
		resultAdapter.notifyDataSetChanged();
		resultList.setVisibility(results == null || results.isEmpty() ? GONE : VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The object from the listener's own result list is passed back unchanged.
		listener.onItemClicked(resultAdapter.getItem(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		listener.onItemLongClicked(resultAdapter.getItem(position));
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	/**
	 * Adapter over the last list the listener returned; titles and subtitles also come from the
	 * listener.
	 */
	private class ResultAdapter extends BaseAdapter {
		List<?> results;

		@Override
		public int getCount() {
			// A null list counts as empty.
			return results == null ? 0 : results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the items carry no ids of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows use the platform two-line list item: text1 shows the listener's title and
				// text2 its subtitle.
				convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_2, null);
			}
			Object item = getItem(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(listener.getItemTitle(item));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(listener.getItemSubtitle(item));
			return convertView;
		}
	}
}
