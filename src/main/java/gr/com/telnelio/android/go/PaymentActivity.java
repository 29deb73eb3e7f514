/*
 * Shows the "total" extra with two decimals, or 0.00 when it is absent. pay records in
 * StaticValues.payWithCash whether the clicked view is the cash button, then returns RESULT_OK and
 * finishes.
 */
package gr.com.telnelio.android.go;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows the total to pay; cash or card returns RESULT_OK, back cancels.
 */
public class PaymentActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		((TextView) findViewById(R.id.total)).setText(new DecimalFormat("0.00")
				.format(getIntent().getDoubleExtra("total", 0)));
	}

	public void pay(View view) {
		StaticValues.payWithCash = view.getId() == R.id.cash;
		setResult(RESULT_OK);
		finish();
	}
}
