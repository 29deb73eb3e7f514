/*
 * Loads the tables on a background thread in onCreate, then builds the TableAdapter on the UI
 * thread with the active orders and the stored shift id. onResume fetches the active orders
 * through a callback and passes them to the adapter if it already exists. A row tap either returns
 * the table's id as the result, when the screen was started with action "Move", or opens
 * OrderActivity for that table. activeOrders is written by the onResume callback and read when the
 * adapter is built.
 */
package gr.com.telnelio.android.go;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import gr.com.telnelio.android.go.adapter.TableAdapter;
import gr.telnelio.android.go.datamodel.Table;
import gr.telnelio.android.go.datamodel.dto.OrderDto;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the tables with their order state. A tap opens the table's order, or, when the intent's
 * "action" is "Move", returns the table as the target.
 */
public class TableActivity extends ActionBarActivity {

	TableAdapter adapter;
	/**
	 * Maps table id to that table's active order; a later order for the same table replaces an
	 * earlier one in the map.
	 */
	Map<Integer, OrderDto> activeOrders;
	ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_table);
		getSupportActionBar().setTitle(getString(R.string.Tables));

		ListView tableListView = (ListView) findViewById(R.id.tableListView);
		tableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Table table = adapter.getItem(position);
				// In Move mode the screen acts as a picker: the chosen id goes back in a "tableId"
				// extra and the screen finishes, instead of a new screen opening.
				if ("Move".equals(getIntent().getStringExtra("action"))) {
					Intent data = new Intent();
					data.putExtra("tableId", table.getId());
					setResult(RESULT_OK, data);
					finish();
				} else {
					Intent intent = new Intent(TableActivity.this, OrderActivity.class);
					intent.putExtra("tableId", table.getId());
					startActivity(intent);
				}
			}
		});

		if (pdialog == null) {
			pdialog = new ProgressDialog(this);
		}
		pdialog.setMessage(getString(R.string.pleaseWait));
		pdialog.show();

		Thread th = new Thread(new Runnable() {
			public void run() {
				// Stays null when listTables throws, which the UI side reports as a connection
				// error without building an adapter.
				List<Table> tables = null;
				try {
					tables = SimpleGoApplication.getService().listTables();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Copied to a final local because tables is reassigned, and the inner Runnable can
				// only capture final or effectively final variables.
				final List<Table> loaded = tables;
				runOnUiThread(new Runnable() {
					public void run() {
						pdialog.dismiss();
						if (loaded == null) {
							Toast.makeText(getBaseContext(), getString(R.string.ConnectionError),
									Toast.LENGTH_LONG).show();
							return;
						}
						adapter = new TableAdapter(TableActivity.this, R.layout.list_item_table, loaded,
								activeOrders, PreferenceManager.getDefaultSharedPreferences(
										getApplicationContext()).getInt("shift", 0));
						((ListView) findViewById(R.id.tableListView)).setAdapter(adapter);
					}
				});
			}
		});
		th.start();
	}

	/**
	 * The order states are read again each time the screen comes to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			SimpleGoApplication.getService().activeOrders(new Callback<List<OrderDto>>() {
				@Override
				public void success(List<OrderDto> orders, Response response) {
					activeOrders = new HashMap<Integer, OrderDto>();
					for (OrderDto order : orders) {
						activeOrders.put(order.getTableId(), order);
					}
					if (adapter != null)
						adapter.setActive(activeOrders);
				}

				@Override
				public void failure(RetrofitError error) {
					error.printStackTrace();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
