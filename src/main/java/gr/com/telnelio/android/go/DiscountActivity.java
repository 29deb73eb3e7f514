/*
 * Lets the user set a discount on a total passed in the launching Intent as "noDiscountTotal",
 * either as a percentage (seek bar or typed value) or as a cash amount. Every input is turned into
 * one shared fraction, discountPercent, from 0 to 1. onDiscountChanged then redraws the percent
 * field, the discount amount and the new total from that fraction. A radio group switches between
 * the percent and cash panels. onDiscount returns the fraction to the caller as the "discount"
 * extra with RESULT_OK and closes the activity.
 */
package gr.com.telnelio.android.go;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DiscountActivity extends ActionBarActivity {
	/**
	 * Read by onDiscount; set in onCreate for both a fresh start and a restore.
	 */
	PlaceholderFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

		setContentView(R.layout.activity_discount);
		// After a restore the fragment manager recreates the fragment itself, so adding another
		// would put two in the container; the existing one is looked up instead.
		if (savedInstanceState == null) {
			fragment = new PlaceholderFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
		} else {
			fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	public static class PlaceholderFragment extends Fragment {
		/**
		 * A fraction, not a percentage: 25% is stored as 0.25. It is written by the seek bar, the
		 * percent field and the cash watcher.
		 */
		private double discountPercent = 0;
		/**
		 * Money format with two decimals, e.g. 12.5 shows as "12.50".
		 */
		final DecimalFormat df = new DecimalFormat("0.00"); 
		EditText editTextPercent;
		LinearLayout parentLayout;
		SeekBar seekBar;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_discount,
					container, false);
			
			seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
			TextView discount = (TextView) rootView.findViewById(R.id.total);
			EditText editTextCash = (EditText) rootView.findViewById(R.id.editText_cash);
			parentLayout = (LinearLayout) rootView.findViewById(R.id.parentLayout);	// friendly loose focus on enter
			editTextPercent = (EditText) rootView.findViewById(R.id.editText_percent);

			// Shows the undiscounted total; without the extra it reads "0.00".
			discount.setText(df.format(getActivity().getIntent().getDoubleExtra("noDiscountTotal", 0.0)));
			
			// bound to changes in editText
			editTextCash.addTextChangedListener(cashWatcher);
			
			editTextPercent.setImeOptions(EditorInfo.IME_ACTION_DONE);
			editTextPercent.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					//  setOnEditorActionListener() and make sure you detect EditorInfo.IME_ACTION_DONE 
					// which corresponds to imeOptions="actionDone". 
					if (actionId == EditorInfo.IME_ACTION_DONE){	// done
						parentLayout.requestFocus();	// lose focus
			
						InputMethodManager in = (InputMethodManager) parentLayout.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);	// and hide keyboard
					}
					
					// Returns true for every action, so the editor event is always consumed.
					return true;
				}
			});
			
			// on focus loss, sync the seekbar with the typed percent
			editTextPercent.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false) {
						// fix text display
						int percent = 0;
						// The "%" added by onDiscountChanged is stripped first. Text that is not
						// an integer shows "0%" and leaves percent at 0. Values above 100 are
						// capped.
						String s = editTextPercent.getText().toString().replace("%", "");
						try {
							percent = Integer.parseInt(s);
						} catch (Exception e) {
							editTextPercent.setText("0%");
						}
						if (percent > 100) {
							percent = 100;
						}
						// A change of progress fires onProgressChanged, which sets discountPercent
						// and rewrites this field in "0%" form. An unchanged progress fires
						// nothing, so the same is done here as well.
						seekBar.setProgress(percent);
						// The progress is read back so the stored fraction matches what the bar
						// holds; typing "40" gives 0.40.
						discountPercent = (double) seekBar.getProgress() / 100;
						onDiscountChanged();
					}
				}
			});
			
			RadioGroup group = (RadioGroup) rootView.findViewById(R.id.radio_group_discount_mode);
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					View rootView = getView();
					// Only the percent choice shows the percent panel; any other checked id shows
					// the cash panel.
					if (checkedId == R.id.choice_percent) {
						rootView.findViewById(R.id.view_cash).setVisibility(View.GONE);
						rootView.findViewById(R.id.view_percent).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.view_cash).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.view_percent).setVisibility(View.GONE);
					}
				}
			});
	
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Progress 35 becomes 0.35.
					discountPercent = (double) progress / 100;
					onDiscountChanged();
				}
			});
			
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// This runs after onCreateView, so getView() is available. It draws the initial state:
			// 0%, a discount of 0.00 and the full total.
			onDiscountChanged();
		}
		
		TextWatcher cashWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Turns the typed cash amount into a fraction of the total, divided to 10 places
				// rounding up: 25 of 100 gives 0.25. Empty or non-numeric text, or a total of 0
				// (division by zero), ends in the catch and gives 0.
				double total = getActivity().getIntent().getDoubleExtra("noDiscountTotal", 0.0);
				try {
					BigDecimal bd = new BigDecimal(s.toString());
					discountPercent = bd.divide(new BigDecimal(total), 10, RoundingMode.CEILING).doubleValue();
					bd.setScale(2, RoundingMode.CEILING);	// round it
				}catch (Exception e){
					discountPercent = 0;
				}finally{
					// Clamps to 0..1. A cash amount of 150 on a total of 100 gives 1.0, so the
					// discount equals the total and the new total is 0.00.
					if (discountPercent > 1.0) {
						discountPercent = 1.0;
					}
					if (discountPercent < 0) {
						discountPercent = 0;
					}
					// onDiscountChanged rewrites only the percent field, not the cash field, so
					// this watcher is not triggered again.
					onDiscountChanged();
				}
			}
		};
		
		void onDiscountChanged() {
			TextView tvDiscount = (TextView) getView().findViewById(R.id.discount);
			TextView tvTotalDiscount = (TextView) getView().findViewById(R.id.new_total);
			
			EditText editText = (EditText) getView().findViewById(R.id.editText_percent);
			DecimalFormat percentFormat = new DecimalFormat("0%");
			// "0%" multiplies by 100 and rounds to a whole number, so 0.2537 shows as "25%".
			editText.setText(percentFormat.format(discountPercent));

			double itemsTotal = getActivity().getIntent().getDoubleExtra(
					"noDiscountTotal", 0);
			
			// With 0.25 and a total of 80, the discount is 20.00 and the new total 60.00.
			double discount = discountPercent * itemsTotal;
			double totalDiscount = (1-discountPercent) * itemsTotal;
			
			tvDiscount.setText(df.format(discount));
			tvTotalDiscount.setText(df.format(totalDiscount));
		}

		public double getDiscountPercent(){
			return discountPercent;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.discount, menu);
		return true;
	}

	/** bring softkeyboard down */
	public void looseFocus(View v) {
		// Moving focus to v takes it from whichever field had it; the keyboard is then hidden
		// using v's window token.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * The caller receives the fraction, e.g. 0.25, not a percentage. This relies on fragment
	 * having been set in onCreate.
	 */
	public void onDiscount(View view) {
		Intent data = new Intent();
		data.putExtra("discount", fragment.getDiscountPercent());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		// The settings item is consumed with no action.
		case R.id.action_settings:
			return true;
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no discount.
		case android.R.id.home:	// Up button pressed
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
