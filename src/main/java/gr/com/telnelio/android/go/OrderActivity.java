/*
 * Shows and edits the order of one table. The activity hosts a retained list fragment, found
 * everywhere by the tag "orderList", which loads the table's order from the service on a
 * background thread and lets staff add, edit, place, pay, discount, transfer, cancel, start a new
 * round and print receipts. Each network call runs on a new thread while a ProgressDialog shows,
 * and posts its screen changes back with runOnUiThread. The product, payment, discount and table
 * screens report back through onActivityResult with request codes 1 to 5, which route to the
 * fragment's matching methods. Most actions pick their items through getSelected, which takes the
 * checked rows, or every row when none is checked, and classes them as New, Old, Mixed or Empty.
 */
package gr.com.telnelio.android.go;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import gr.com.telnelio.android.go.adapter.OrderItemAdapter;
import gr.com.telnelio.android.go.data.NewRoundRequest;
import gr.telnelio.android.go.datamodel.CancelationReason;
import gr.telnelio.android.go.datamodel.DiscountReason;
import gr.telnelio.android.go.datamodel.Order;
import gr.telnelio.android.go.datamodel.OrderItem;
import gr.telnelio.android.go.datamodel.Staff;
import gr.telnelio.android.go.datamodel.Table;
import gr.telnelio.android.go.datamodel.dto.CancelDto;
import gr.telnelio.android.go.datamodel.dto.DiscountDto;
import gr.telnelio.android.go.datamodel.dto.MoveDto;
import gr.telnelio.android.go.datamodel.dto.PaymentDto;
import gr.telnelio.android.go.datamodel.dto.ReceiptDto;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

/**
 * The activity itself only places orders and sends print requests; all list state lives in the
 * fragment added in onCreate, and every handler looks that fragment up by its tag.
 */
public class OrderActivity extends ActionBarActivity {

	/**
	 * Progress dialog of placeOrder. It is made on the first placement and reused after that, and
	 * it is separate from the fragment's own pdialog.
	 */
	ProgressDialog pdialog;
	OkHttpClient client;
	/**
	 * Last HTTP response of doPost, kept in a field so the UI runnables can still read its status
	 * code after doPost returns. Each doPost call resets it to null first.
	 */
	Response response;
	/**
	 * Folder for crash traces that is handed to CustomExceptionHandler: the Download folder on
	 * external storage.
	 */
	private volatile String tracePath = Environment
			.getExternalStorageDirectory() + "/Download/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Starts Crashlytics reporting before the custom uncaught exception handler below is
        // installed.
        Fabric.with(this, new Crashlytics());
		// Crash reports: installed once per process.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
			try {
				// The handler gets the trace folder and the app's version name. If the package
				// lookup fails, no handler is installed and the error is only printed.
				Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(tracePath,
						getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		setContentView(R.layout.activity_order);

		// Only on a fresh start. After a rotation the fragment manager restores the retained
		// fragment under the same tag, so adding it again would put a second list on screen.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(), "orderList")
					.commit();
		}
	}

	/**
	 * Opens the product screen with plain startActivity, so no result comes back and nothing
	 * picked there reaches onActivityResult. The add-product menu item, by contrast, uses request
	 * code 1.
	 */
	public void onClick(View v) {
		try {
			Intent intent = new Intent(this, ProductCategoryActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.abc_slide_in_top,
					R.anim.abc_slide_out_bottom);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation only when the fragment reports unsent items. If that check throws, for
	 * example because the adapter is still null while the order loads, the screen closes at once.
	 */
	@Override
	public void onBackPressed() {
		final PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
				.findFragmentByTag("orderList");
		try {
			if (fragment.hasUnsentItems() == false) {
				finish();
				return;
			}
		} catch (Exception ex) {
			finish();
			return;
		}

		// Only the Yes button finishes the activity. No simply closes the dialog and the screen
		// stays open.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					finish();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.SomeItemsAreNotCommitedReturn))
				.setPositiveButton(getString(R.string.Yes), dialogClickListener)
				.setNegativeButton(getString(R.string.No), dialogClickListener)
				.show();
	}

	/**
	 * Content type of the request bodies that doPost sends.
	 */
	public final MediaType JSON = MediaType
			.parse("application/json; charset=utf-8");

	/**
	 * Asks the server to print the order by posting a JSON body to Order/PrintOrderImage under
	 * StaticValues.mainUrl. For order 42 the body is {"orderId":42}, and the toast reads
	 * "Printing..." on success or "Error Printing" otherwise.
	 */
	public void print(int orderId) {
		final String url = StaticValues.mainUrl + "Order/PrintOrderImage";

		final String env = "{\"orderId\":" + orderId + "}";

		// doPost blocks, so it runs off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				doPost(url, env, "Printing...", "Error Printing");
			}
		}).start();
	}

	/**
	 * Blocking POST with a JSON body. It returns the response body as a string, or null when
	 * building or running the call throws. It must run off the UI thread and posts its toast back
	 * with runOnUiThread. Success needs both a body and a 2xx status; a non-2xx reply still
	 * returns its body but shows errorMsg.
	 */
	String doPost(String url, String env, final String successMessage,
			final String errorMsg) {
		String result = null;
		response = null;
		OkHttpClient client = new OkHttpClient();
		try {
			if (StaticValues.onDebug)
				Log.e("URL", url + "");
			if (StaticValues.onDebug)
				Log.e("env", env + "");

			RequestBody body = RequestBody.create(JSON, env);
			Request request = new Request.Builder().url(url).post(body).build();
			response = client.newCall(request).execute();
			result = response.body().string();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// result is non-null only after execute returned and the body was read, so response is
		// already set when isSuccessful is called.
		if (result != null && response.isSuccessful()) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Stuff that updates the UI
					if (StaticValues.onDebug && response != null)
						Log.e("err response", response.code() + "");
					Toast toast = Toast.makeText(getBaseContext(),
							successMessage, Toast.LENGTH_LONG);
					toast.show();
				}
			});

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					// Stuff that updates the UI
					if (StaticValues.onDebug && response != null)
						Log.e("err response", response.code() + "");
					Toast toast = Toast.makeText(getBaseContext(), errorMsg,
							Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
		return result;
	}

	/**
	 * Holds the outcome of the last placement. Once it is true, the button handler ignores further
	 * presses, so a placed order is not sent a second time.
	 */
	private boolean placedOrder = false;

	/**
	 * Button handler. The flag is written by the worker thread only after the service replies, so
	 * it blocks presses made after a successful placement.
	 */
	public synchronized void placeOrder(View view) {
		if (!placedOrder)
			placeOrder(true, false, null, null);
	}

	/**
	 * Sends the fragment's current order, together with the shift id stored in preferences, to the
	 * service. fromBtn closes the screen after success; withReceipt instead reloads the order and
	 * prints a receipt. The service call blocks, so it runs on a new thread while the progress
	 * dialog shows.
	 */
	public void placeOrder(final boolean fromBtn,
			final boolean withReceipt, final List<OrderItem> orderItems,
			final Order order) {
		final PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
				.findFragmentByTag("orderList");
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		if (pdialog == null) {
			pdialog = new ProgressDialog(this);
		}

		// Back can hide the dialog but a touch outside it cannot. Hiding it does not stop the
		// worker thread.
		pdialog.setCancelable(true);
		pdialog.setMessage(getString(R.string.pleaseWait));
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.show();

		Thread th = new Thread(new Runnable() {
			public void run() {
				try {
					// The shift id defaults to 0 when no shift has been stored.
					final boolean success = SimpleGoApplication.getService()
							.placeOrder(fragment.order,
									prefs.getInt("shift", 0));
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getBaseContext(),
									success ? "Order Placed Successfully!" : "Order FAILLED",
									Toast.LENGTH_LONG).show();
						}
					});
					// Written from the worker thread. It is read by the synchronized button
					// handler.
					placedOrder = success;
					runOnUiThread(new Runnable() {
						public void run() {
							// Stuff that updates the UI
							if (pdialog != null)
								pdialog.dismiss();
							// A button press closes the screen after placing. The receipt path
							// instead reloads and prints, since printReceipt(false) fetches the
							// order again. A failed placement does neither.
							if (fromBtn && success)
								finish();
							else if (withReceipt && success)
								((PlaceholderFragment) getSupportFragmentManager()
										.findFragmentByTag("orderList"))
										.printReceipt(false);
						}
					});
				} catch (RetrofitError retrofitError) {
					// A 401 status is reported as a closed shift or a wrong password, and any
					// other Retrofit error as a plain failure. Both branches dismiss the dialog
					// before showing their toast.
					if (retrofitError.getResponse() != null
							&& retrofitError.getResponse().getStatus() == 401) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Stuff that updates the UI
								if (pdialog != null) {
									pdialog.dismiss();
									Toast.makeText(getBaseContext(),
											"Shift not open or Wrong Password",
											Toast.LENGTH_LONG).show();
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								// Stuff that updates the UI
								if (pdialog != null) {
									pdialog.dismiss();
									Toast.makeText(getBaseContext(),
											"Order FAILLED", Toast.LENGTH_LONG)
											.show();
								}
							}
						});
					}
					if (StaticValues.onDebug)
						Log.e("placeOrder", retrofitError.toString() + "");
				} catch (Exception e) {
					// Any other exception only dismisses the dialog and shows no message.
					if (StaticValues.onDebug)
						Log.e("placeOrder", e.toString() + "");
					runOnUiThread(new Runnable() {
						public void run() {
							// Stuff that updates the UI
							if (pdialog != null) {
								pdialog.dismiss();
							}
						}
					});
				}
			}
		});
		th.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order, menu);
		return true;
	}

	/**
	 * Routes the action bar items. Each handled item returns true and the rest go to the
	 * superclass. The home arrow behaves like back, so unsent items still bring up the prompt.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
				.findFragmentByTag("orderList");
		boolean success;

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			success = true;
			break;
		// Request code 1 marks products to append. onActivityResult reads them from the static
		// ProductCategoryActivity.tempOrderItems list, not from the result intent.
		case R.id.action_add_product:
		{
			Intent intent = new Intent(this, ProductCategoryActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.abc_slide_in_bottom,
					R.anim.abc_fade_out);
			success = true;
			break;
		}
		// true marks a menu press: it prints for items already sent, or places the order first
		// when none of the selected items qualify.
		case R.id.action_receipt:
			fragment.printReceipt(true);
			success = true;
			break;
		case R.id.action_pay:
			fragment.pay();
			success = true;
			break;
		case R.id.action_transfer:
			fragment.transfer();
			success = true;
			break;
		case R.id.action_print:
			print(fragment.order.getId());
			success = true;
			break;
		case R.id.action_delete:
			fragment.cancelItems();
			success = true;
			break;
		case R.id.action_discount:
			fragment.discount();
			success = true;
			break;
		case R.id.action_newRound:
			fragment.newRound();
			success = true;
			break;
		default:
			success = super.onOptionsItemSelected(item);
			break;
		}

		return success;
	}

	/**
	 * Request codes: 1 adds products, 5 edits an item, 2 completes a payment, 3 applies a special
	 * discount and 4 moves items to a table. Each one acts only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		final PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
				.findFragmentByTag("orderList");

		if (StaticValues.onDebug)
			Log.e("requestCode, resultCode", requestCode + ", " + resultCode);

		// Code 1 is checked in its own if statement, outside the chain for 5, 2, 3 and 4; no code
		// matches both.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				List<OrderItem> items = ProductCategoryActivity.tempOrderItems;
				fragment.addOrderItems(items);
				for (int i = 0; i < items.size(); i++) {
					if (StaticValues.onDebug)
						Log.e("items.get(i) added", items.get(i).getProduct()
								.getName() + "");
				}
			}
		}

		// Editing returns a list in which the first item replaces the edited one at the same
		// position and any others are appended. For example, editing X and getting back [A, B]
		// puts A where X was and adds B at the end. remove(0) changes the static list itself.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				List<OrderItem> items = ProductCategoryActivity.tempOrderItems;
				if (items.size() > 0) {
					fragment.addReplaceOrderItem(
							ProductCategoryActivity.editOrderItem,
							items.get(0));
					items.remove(0);
				}
				if (items.size() > 0)
					fragment.addOrderItems(items);
			}
		} else if (requestCode == 2) {

			if (resultCode == Activity.RESULT_OK) {
				fragment.payComplete();
			}
		} else if (requestCode == 3) {

			if (resultCode == Activity.RESULT_OK) {
				// The discount fraction from DiscountActivity, 0 when the extra is missing. It is
				// sent with reason id 0.
				double result = data.getDoubleExtra("discount", 0);

				fragment.discountComplete(result, 0);
			}
		} else if (requestCode == 4) {

			if (resultCode == Activity.RESULT_OK) {
				// Target table picked in TableActivity, 0 when the extra is missing.
				int tableId = data.getIntExtra("tableId", 0);

				fragment.transferComplete(tableId);
			}
		}
	}

	/**
	 * Holds the order, its adapter and a progress dialog. It is retained across configuration
	 * changes, so the loaded order and adapter survive a rotation and onCreateView attaches them
	 * to the new list.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		OrderItemAdapter adapter;

		/**
		 * Cancellation reasons fetched for the current cancel, or null when the fetch failed.
		 */
		List<CancelationReason> reasons;
		/**
		 * Discount reasons from the last fetch, or null on failure. The dialog adds them in list
		 * order, so a dialog index picks the same entry here.
		 */
		List<DiscountReason> discountReasons;
		/**
		 * Result of the last payment call. The worker thread writes it and then reads it itself.
		 */
		boolean paymentSuccess;
		/**
		 * Cancel request being built. The reason dialog creates it, and the Cancel, Return and
		 * Nothing buttons fill in its flags before sending it.
		 */
		CancelDto cancelDto;
		NewRoundRequest newRoundRequest;
		boolean scrollToBottom = false;
		/**
		 * Current order of the table, replaced on every reload. addOrderItems changes its item
		 * list directly and then only notifies the adapter, so it relies on the adapter showing
		 * this same list.
		 */
		Order order;
		ProgressDialog pdialog;
		protected SharedPreferences prefs;
		/**
		 * Selection captured by payComplete and transferComplete, which their worker runnables
		 * read back.
		 */
		SelectedItems selectedItems;

		/**
		 * Filters applied by getSelected: Payment and Transfer skip paid items, NewRound skips
		 * items with id 0 (not yet saved), and Receipt and Order keep every item.
		 */
		public enum SelectedUsage {
			Payment, Transfer, Receipt, Order, NewRound
		}

		/**
		 * Loads the table's order on a background thread while the dialog shows, then builds the
		 * adapter on the UI thread.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);

			// Table id from the launching intent, 0 when the extra is absent.
			final int tableId = getActivity().getIntent().getIntExtra(
					"tableId", 0);

			prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());

			if (pdialog == null) {
				pdialog = new ProgressDialog(getActivity());
				pdialog.setOwnerActivity(getActivity());
			}
			pdialog.setMessage(getString(R.string.pleaseWait));
			pdialog.show();

			Thread th = new Thread(new Runnable() {
				public void run() {
					try {
						Table table = SimpleGoApplication.getService()
								.findTable(tableId);
						boolean lock = prefs.getBoolean("can_locked_tables",
								false);
						// lock is the opposite of the "can_locked_tables" preference, so the shift
						// check below runs only when that preference is off.
						lock = !lock;
						// Also read into the new round request and passed to every service call,
						// with 0 as the default.
						int shiftId = prefs.getInt("shift", 0);
						order = SimpleGoApplication.getService().getOrder(
								tableId, shiftId);

						if (lock && order != null && order.getId() != 0
								&& order.getShiftId() != shiftId) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// Stuff that updates the UI
									pdialog.dismiss();
									getActivity().finish();
								}
							});
						}

						// When there is no order, or one without a table, a fresh empty order is
						// made for the table, so the list and later adds have an item list to work
						// on. findTable is called again to fill it.
						if (order == null || order.getTable() == null) {
							order = new Order();
							order.setTable(SimpleGoApplication.getService()
									.findTable(tableId));
							order.setOrderItems(new ArrayList<OrderItem>());
						}

						// The adapter is created here, only after loading, and stays null until
						// then. hasUnsentItems and getSelected depend on it.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// Stuff that updates the UI
								if (pdialog != null)
									pdialog.dismiss();
								adapter = new OrderItemAdapter(getActivity(),
										R.layout.list_item_order_item,
										order.getOrderItems());
								ListView mainListView = (ListView) getView()
										.findViewById(R.id.orderItemListView);
								mainListView.setAdapter(adapter);
								((OrderActivity) getActivity())
										.getSupportActionBar().setTitle(
												table.getName());
							}
						});
					} catch (Exception ex) {
						// Any failure while loading closes the screen. The inner try swallows
						// errors thrown when the activity is already gone.
						try {
							if (getActivity() != null)
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										// Stuff that updates the UI
										if (pdialog != null)
											pdialog.dismiss();
										getActivity().finish();
									}
								});
						} catch (Exception interEx) {

						}
					}
				}
			});
			th.start();

		}

		/**
		 * Replaces oldOrderItem at its own position, found by indexOf, which compares with equals,
		 * and then scrolls to the last row.
		 */
		public boolean addReplaceOrderItem(OrderItem oldOrderItem,
				OrderItem newOrderItem) {
			int position = order.getOrderItems().indexOf(oldOrderItem);
			order.getOrderItems().remove(position);
			order.getOrderItems().add(position, newOrderItem);
			adapter.notifyDataSetChanged();
			final ListView mainListView = (ListView) getView().findViewById(
					R.id.orderItemListView);
			mainListView.post(new Runnable() {
				@Override
				public void run() {
					mainListView.smoothScrollToPosition(adapter.getCount() - 1);
				}
			});

			return true;
		}

		/**
		 * Appends the items and scrolls to the end. If the items are null or the order has not
		 * loaded yet, it shows "Unexpected Error" and returns false.
		 */
		public boolean addOrderItems(List<OrderItem> items) {
			if (items != null && order != null) {
				order.getOrderItems().addAll(items);
				adapter.notifyDataSetChanged();
				final ListView mainListView = (ListView) getView()
						.findViewById(R.id.orderItemListView);
				// Posted to the list so the scroll runs after the list has taken in the new rows.
				mainListView.post(new Runnable() {
					@Override
					public void run() {
						mainListView.smoothScrollToPosition(adapter
								.getCount() - 1);
					}
				});
				return true;
			} else {
				try {
					Toast.makeText(getActivity(), "Unexpected Error",
							Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
				}
				return false;
			}
		}

		/**
		 * Inflates the list, attaches a retained adapter if one exists, and wires long-press
		 * editing.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_order, container,
					false);

			final ListView mainListView = (ListView) rootView
					.findViewById(R.id.orderItemListView);

			// Drops any checked rows left from an earlier view.
			mainListView.clearChoices();
			mainListView.requestLayout();
			// The retained fragment outlives its activity: after a rotation the new list shows
			// the loaded items, and a dialog of the activity before is made anew.
			if (adapter != null)
				mainListView.setAdapter(adapter);
			if (pdialog != null && pdialog.getOwnerActivity() != getActivity()) {
				pdialog = new ProgressDialog(getActivity());
				pdialog.setOwnerActivity(getActivity());
			}

			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					getActivity());
			alertDialog.setTitle("error msg");
			alertDialog.setCancelable(true);
			alertDialog.setMessage("You should register before");

			// Returning false for rows that are disabled or already sent leaves the long press to
			// normal handling.
			mainListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> adp,
								View v, int position, long id) {
							OrderItem orderItem = (OrderItem) adp
									.getItemAtPosition(position);
							// Enable editing only for new order items
							if (adapter.isEnabled(position)
									&& orderItem.IsNew()) {
								editItem(orderItem);
								return true;
							}
							return false;
						}
					});

			return rootView;
		}

		/**
		 * Hands the item over through the static ProductCategoryActivity.editOrderItem together
		 * with the "doEdit" extra. The answer comes back as request code 5, where the first
		 * returned item replaces this one.
		 */
		public void editItem(OrderItem orderItem) {
			Intent intent = new Intent(getActivity(),
					ProductCategoryActivity.class);
			intent.putExtra("doEdit", true);
			ProductCategoryActivity.editOrderItem = orderItem;
			getActivity().startActivityForResult(intent, 5);
			getActivity().overridePendingTransition(R.anim.slideout,
					R.anim.slide);
		}

		/**
		 * While the order loads, adapter is null and this throws; onBackPressed treats that as
		 * nothing unsent.
		 */
		public boolean hasUnsentItems() {
			return adapter.hasNewItems();
		}

		/**
		 * Result of getSelected: the chosen items and the class they form.
		 */
		public class SelectedItems {
			public SelectedType getSelectedType() {
				return selectedType;
			}

			public void setSelectedType(SelectedType selectedType) {
				this.selectedType = selectedType;
			}

			public List<OrderItem> getItems() {
				return items;
			}

			public void setItems(List<OrderItem> items) {
				this.items = items;
			}

			private SelectedType selectedType;
			private List<OrderItem> items;
		}

		/**
		 * Picks the items an action works on. Checked rows come first; if no row is checked, every
		 * row is used. Both paths apply the usage filter. The result is New or Old when all items
		 * agree, Mixed as soon as both kinds occur, and Empty when no item survives. Example: rows
		 * [sent, sent, new] with nothing checked and usage Order give Old, Old, then Mixed.
		 */
		SelectedItems getSelected(SelectedUsage usage) {
			ListView mainListView = (ListView) getView().findViewById(
					R.id.orderItemListView);
			SparseBooleanArray checkedItems = mainListView
					.getCheckedItemPositions();

			SelectedItems selectedItems = new SelectedItems();
			selectedItems.setSelectedType(SelectedType.Empty);

			List<OrderItem> items = new ArrayList<OrderItem>();
			OrderItem item;
			boolean hasChecked = false;
			for (int i = 0; i < checkedItems.size(); i++) {
				boolean c = checkedItems.valueAt(i);
				if (c) {
					// hasChecked turns true even when the filter then drops the item. So a checked
					// paid row with Payment usage gives an empty list, and the fallback to all
					// rows does not run.
					hasChecked = true;
					item = adapter.getItem(checkedItems.keyAt(i));
					// Skip checked items that don't fit the current usage
					if ((usage != SelectedUsage.Payment && usage != SelectedUsage.Transfer || !item
							.isPaid())
							&& (usage != SelectedUsage.NewRound || item.getId() != 0)) {
						items.add(adapter.getItem(checkedItems.keyAt(i)));
					}
				}
			}

			// Fallback when nothing is checked: every row in the adapter, filtered the same way.
			if (!hasChecked && adapter != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i) instanceof OrderItem) {
						item = adapter.getItem(i);
						// Skip paid items for payment/transfer and unsaved items for a new round
						if ((usage != SelectedUsage.Payment && usage != SelectedUsage.Transfer || !item
								.isPaid())
								&& (usage != SelectedUsage.NewRound || item.getId() != 0)) {
							items.add(adapter.getItem(i));
						}
					}
				}
			}

			// Loop that classes the chosen items as New, Old or Mixed.
			for (OrderItem orderItem : items) {
				if (orderItem.IsNew()) {
					if (selectedItems.getSelectedType() != SelectedType.Old) {
						selectedItems.setSelectedType(SelectedType.New);
					} else {
						selectedItems.setSelectedType(SelectedType.Mixed);
						break;
					}
				} else {
					if (selectedItems.getSelectedType() != SelectedType.New) {
						selectedItems.setSelectedType(SelectedType.Old);
					} else {
						selectedItems.setSelectedType(SelectedType.Mixed);
						break;
					}
				}
			}

			selectedItems.setItems(items);

			return selectedItems;
		}

		/**
		 * Prints a receipt after a new round. It runs only when the allowReceipt preference is on
		 * (it is on when unset) and the selection is all Old, and it prints only the items that
		 * have no receipt yet. On success it closes the screen, which printReceipt(true) does not
		 * do.
		 */
		public void printSecondStep() {
			if (prefs.getBoolean("allowReceipt", true) == false)
				return;
			final ListView mainListView = (ListView) getView().findViewById(
					R.id.orderItemListView);

			final SelectedItems selectedItems = getSelected(SelectedUsage.Receipt);

			final List<OrderItem> filteredItems = new ArrayList<OrderItem>();
			// New or Mixed selections leave the filtered list empty, so nothing is printed.
			if (selectedItems.getSelectedType() == SelectedType.Old) {
				for (OrderItem item : selectedItems.getItems()) {
					if (item.getReceipt() == null)
						filteredItems.add(item);
				}
			}
			if (filteredItems.size() > 0) {
				final List<Integer> items = new ArrayList<Integer>();
				for (OrderItem item : filteredItems) {
					items.add(item.getId());
				}

				if (pdialog == null)
					pdialog = new ProgressDialog(getActivity());
				pdialog.setMessage(getString(R.string.pleaseWait));
				pdialog.show();
				Thread th = new Thread(new Runnable() {
					public void run() {
						ReceiptDto receiptDto;
						Object response = null;

						try {
							receiptDto = new ReceiptDto();
							receiptDto.setOrderId(order.getId());
							receiptDto.setOrderItemId(items);

							response = SimpleGoApplication.getService()
									.printReceipt(receiptDto,
											prefs.getInt("shift", 0));
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						if (response != null) {
							// mark receipt on all items
							for (OrderItem item : filteredItems) {
								// Receipt 0 marks an item as printed. Only items with a null
								// receipt are picked for printing, so they are skipped next time.
								item.setReceipt(0);
							}
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									try {
										pdialog.dismiss();
									} catch (Exception ignore) {
									}
									Toast toast = Toast.makeText(
											getActivity(),
											getString(R.string.PrintReceipt),
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									getActivity().finish();
								}
							});
						}
					}
				});
				th.start();

				// Runs on the UI thread right after the thread starts. The item ids were already
				// copied, so clearing the checks does not change the request.
				mainListView.clearChoices();
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Sends the ids of the selected saved items, or of every saved item when none is checked,
		 * together with the shift id. After a reply it tries printSecondStep on the same
		 * selection.
		 */
		public void newRound() {
			newRoundRequest = new NewRoundRequest();
			newRoundRequest.shiftID = prefs.getInt("shift", 0);
			newRoundRequest.orderitems = new ArrayList<Integer>();
			SelectedItems selectedItems = getSelected(SelectedUsage.NewRound);
			for (int i = 0; i < selectedItems.getItems().size(); ++i) {
				newRoundRequest.orderitems.add(selectedItems.getItems().get(i).getId());
			}
			if (pdialog == null)
				pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage(getString(R.string.pleaseWait));
			pdialog.show();
			Thread th = new Thread(new Runnable() {
				public void run() {
					try {

						Object response = SimpleGoApplication.getService()
								.newRound(newRoundRequest, prefs.getInt("shift", 0));

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try {
									pdialog.dismiss();
								} catch (Exception ignore) {
								}
								// The checks were not cleared before this point, so
								// printSecondStep sees the same selection that went into the new
								// round.
								printSecondStep();
								Toast.makeText(getActivity(),
										getString(R.string.OK),
										Toast.LENGTH_SHORT).show();
							}
						});
					} catch (Exception ex) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try {
									pdialog.dismiss();
								} catch (Exception ignore) {
								}
								Toast.makeText(
										getActivity(),
										getString(R.string.ConnectionError),
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			});
			th.start();
		}

		/**
		 * With fromBtn false, it reloads the order and adapter exactly as onCreate does, then
		 * prints. With fromBtn true, it prints for the selected sent items that have no receipt
		 * yet, or places the order first when none qualify.
		 */
		private void printReceipt(final boolean fromBtn) {
			if (!fromBtn) {
				// Reload the order first, then print the receipt
				Thread th = new Thread(new Runnable() {
					public void run() {
						try {
							// The table id is read again from the activity's intent, so a reload
							// always targets the same table.
							int tableId = getActivity().getIntent().getIntExtra(
									"tableId", 0);

							final Table table = SimpleGoApplication.getService()
									.findTable(tableId);
							boolean lock = prefs.getBoolean(
									"can_locked_tables", false);
							lock = !lock;
							int shiftId = prefs.getInt("shift", 0);
							order = SimpleGoApplication.getService().getOrder(
									tableId, shiftId);
							if (lock && order != null && order.getId() != 0
									&& order.getShiftId() != shiftId) {

								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										// Stuff that updates the UI
										pdialog.dismiss();
										getActivity().finish();
									}
								});
							}

							if (order == null || order.getTable() == null) {
								order = new Order();
								order.setTable(SimpleGoApplication.getService()
										.findTable(tableId));
								order.setOrderItems(new ArrayList<OrderItem>());
							}

							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// Stuff that updates the UI
									if (pdialog != null) {
										pdialog.dismiss();
									}

									adapter = new OrderItemAdapter(getActivity(),
											R.layout.list_item_order_item,
											order.getOrderItems());
									ListView mainListView = (ListView) getView()
											.findViewById(R.id.orderItemListView);
									mainListView.setAdapter(adapter);

									((OrderActivity) getActivity())
											.getSupportActionBar().setTitle(
													table.getName());
								}
							});

						} catch (Exception ex) {
							try {
								if (getActivity() != null)
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										// Stuff that updates the UI
										if (pdialog != null
												) {
											pdialog.dismiss();
										}
										getActivity().finish();
									}
								});
							} catch (Exception interEx) {

							}

						}

						// This is queued after the runnable that rebuilds the adapter, so
						// printSecondStep reads the reloaded list. It is queued even when the
						// reload failed, unless the screen is gone.
						if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// Stuff that updates the UI
								printSecondStep();
							}
						});

					}

				});
				th.start();
			} else {
				// Menu path. It stops early when the allowReceipt preference is off.
				if (prefs.getBoolean("allowReceipt", true) == false)
					return;
				final ListView mainListView = (ListView) getView()
						.findViewById(R.id.orderItemListView);

				final SelectedItems selectedItems = getSelected(SelectedUsage.Receipt);

				final List<OrderItem> filteredItems = new ArrayList<OrderItem>();
				if (selectedItems.getSelectedType() == SelectedType.Old) {
					for (OrderItem item : selectedItems.getItems()) {
						if (item.getReceipt() == null)
							filteredItems.add(item);
					}
				}
				// When nothing qualifies (new items, a mixed selection, or all items already
				// printed), the order is placed with withReceipt true instead, and after a
				// successful placement placeOrder calls printReceipt(false) to reload and print.
				if (filteredItems.size() > 0) {
					final List<Integer> items = new ArrayList<Integer>();
					for (OrderItem item : filteredItems) {
						items.add(item.getId());
					}

					if (pdialog == null) {
						pdialog = new ProgressDialog(getActivity());
					}
					pdialog.setMessage(getString(R.string.pleaseWait));
					pdialog.show();
					Thread th = new Thread(new Runnable() {
						public void run() {
							ReceiptDto receiptDto;
							Object response = null;

							try {
								receiptDto = new ReceiptDto();
								receiptDto.setOrderId(order.getId());
								receiptDto.setOrderItemId(items);

								response = SimpleGoApplication.getService()
										.printReceipt(receiptDto,
												prefs.getInt("shift", 0));
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							if (response != null) {
								// mark receipt on all items
								for (OrderItem item : filteredItems) {
									item.setReceipt(0);
								}
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										try {
											// Stuff that updates the UI
											pdialog.dismiss();
										} catch (Exception ex) {
										}
										Toast toast = Toast.makeText(
												getActivity(),
												getString(R.string.PrintReceipt),
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								});
							}
						}
					});
					th.start();
				} else if (fromBtn) {
					((OrderActivity) getActivity()).placeOrder(false, true,
							filteredItems, order);
				}

				// Clears the checks right away on both paths. The worker only uses the copied id
				// list.
				mainListView.clearChoices();

				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Removes the selected unpaid items. An Old selection needs an admin code with privilege 2
		 * and a cancellation reason, and is cancelled on the server before the rows go. A New
		 * selection is only removed locally. A Mixed selection asks first, then cancels on the
		 * server and prints receipts for sent items that have none yet.
		 */
		private void cancelItems() {
			final ListView mainListView = (ListView) getView().findViewById(
					R.id.orderItemListView);
			cancelDto = null;

			// Payment usage, so paid items are never offered for cancelling.
			final SelectedItems selectedItems = getSelected(SelectedUsage.Payment);

			final List<OrderItem> filteredItems = new ArrayList<OrderItem>();

			if (selectedItems.getSelectedType() == SelectedType.Old) {
				authorize(getString(R.string.Cancellation),
						getString(R.string.AdminsCode), 2,
						new PasswordAuthorizationCallback() {
							@Override
							public void AuthorizeSuccess(Staff s) {
								final AlertDialog.Builder builderSingle = new AlertDialog.Builder(
										getActivity());
								builderSingle
										.setIcon(R.drawable.simple_icon);
								builderSingle.setTitle(getString(R.string.SelectCancelationReason));
								final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
										getActivity(),
										android.R.layout.select_dialog_singlechoice);

								// The reasons are fetched again after every successful
								// authorization.
								if (pdialog == null) {
									pdialog = new ProgressDialog(getActivity());
								}
								pdialog.setMessage(getString(R.string.pleaseWait));
								pdialog.show();
								Thread th = new Thread(new Runnable() {
									public void run() {
										try {
											reasons = SimpleGoApplication
													.getService().listCancelationReasons();
										} catch (Exception ex) {
											reasons = null;
										}
										getActivity().runOnUiThread(
												new Runnable() {
													public void run() {
														pdialog.dismiss();
														// When fetching the reasons failed, the dialog
														// closes and nothing else happens.
														if (reasons != null) {
															for (CancelationReason d : reasons) {
																arrayAdapter
																.add(d.getReason());
															}

															builderSingle
															.setNegativeButton(
																	getString(R.string.Cancel),
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	});
															builderSingle
															.setAdapter(
																	arrayAdapter,
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			final String strName = arrayAdapter
																					.getItem(which);
																			// Any selected item that already has a receipt leads
																			// to a three-way choice of cancel, return or
																			// nothing; otherwise the cancel is sent straight
																			// away.
																			boolean hasReceipt = false;
																			final List<Integer> items = new ArrayList<Integer>();

																			for (OrderItem item : selectedItems
																					.getItems()) {
																				items.add(item.getId());
																				if (item.getReceipt() != null)
																					hasReceipt = true;
																			}

																			try {
																				final SharedPreferences prefs = PreferenceManager
																						.getDefaultSharedPreferences(getActivity()
																								.getApplicationContext());
																				cancelDto = new CancelDto();
																				cancelDto.setReason(strName);
																				cancelDto.setOrderItemId(items);
																				cancelDto
																				.setOrderId(order
																						.getId());

																				if (hasReceipt) {
																					AlertDialog.Builder builder = new AlertDialog.Builder(
																							getActivity());

																					builder.setMessage(
																							getString(R.string.isCancelOrReturn));

																					builder.setNegativeButton(getString(R.string.isCancel),
																							new DialogInterface.OnClickListener() {

																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									// Cancel button: cancels the order and its invoices.
																									// This is not a return.
																									cancelDto.IsReturn = false;
																									cancelDto.DoNothing = false;
																									cancelDto.CancelOrder = true;
																									cancelDto.CancelInvoices = true;

																									// The cancel goes out off the UI thread; the list changes on it.
																									new Thread(new Runnable() { public void run() {
																									try {
																										// After the server accepts the cancel, the rows are
																										// removed and the checks cleared. The screen closes
																										// when getSelected with no checks finds no unpaid
																										// rows left. If the call throws, the list stays
																										// unchanged and no message is shown.
																										SimpleGoApplication.getService().cancel(cancelDto,
																												prefs.getInt("shift", 0));
																										getActivity().runOnUiThread(new Runnable() { public void run() {

																										ListView mainListView = (ListView) getView()
																												.findViewById(R.id.orderItemListView);
																										for (OrderItem item : selectedItems
																												.getItems()) {
																											adapter.remove(item);
																										}
																										mainListView.clearChoices();
																										adapter.notifyDataSetChanged();

																										if (getSelected(SelectedUsage.Payment)
																												.getSelectedType() == SelectedType.Empty)
																											getActivity()
																											.finish();
																										}});
																									} catch (Exception ignore) {

																									}
																									}}).start();
																								}
																							});

																					builder.setPositiveButton(getString(R.string.isReturn),
																							new DialogInterface.OnClickListener() {

																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									// Return button: a return that also cancels
																									// invoices, without cancelling the order.
																									cancelDto.IsReturn = true;
																									cancelDto.DoNothing = false;
																									cancelDto.CancelOrder = false;
																									cancelDto.CancelInvoices = true;

																									// The cancel goes out off the UI thread; the list changes on it.
																									new Thread(new Runnable() { public void run() {
																									try {
																										SimpleGoApplication.getService().cancel(cancelDto,
																												prefs.getInt("shift", 0));
																										getActivity().runOnUiThread(new Runnable() { public void run() {

																										ListView mainListView = (ListView) getView()
																												.findViewById(R.id.orderItemListView);
																										for (OrderItem item : selectedItems
																												.getItems()) {
																											adapter.remove(item);
																										}
																										mainListView.clearChoices();
																										adapter.notifyDataSetChanged();

																										if (getSelected(SelectedUsage.Payment)
																												.getSelectedType() == SelectedType.Empty)
																											getActivity()
																											.finish();
																										}});
																									} catch (Exception ignore) {

																									}
																									}}).start();

																								}
																							}
																							);

																					builder.setNeutralButton(getString(R.string.Nothing),
																							new DialogInterface.OnClickListener() {

																								@Override
																								public void onClick(
																										DialogInterface dialog,
																										int which) {
																									// Nothing button: sets DoNothing and leaves
																									// CancelInvoices as the request object already holds
																									// it.
																									cancelDto.IsReturn = false;
																									cancelDto.DoNothing = true;
																									cancelDto.CancelOrder = false;

																									// The cancel goes out off the UI thread; the list changes on it.
																									new Thread(new Runnable() { public void run() {
																									try {
																										SimpleGoApplication.getService().cancel(cancelDto,
																												prefs.getInt("shift", 0));
																										getActivity().runOnUiThread(new Runnable() { public void run() {

																										ListView mainListView = (ListView) getView()
																												.findViewById(R.id.orderItemListView);
																										for (OrderItem item : selectedItems
																												.getItems()) {
																											adapter.remove(item);
																										}
																										mainListView.clearChoices();
																										adapter.notifyDataSetChanged();

																										if (getSelected(SelectedUsage.Payment)
																												.getSelectedType() == SelectedType.Empty)
																											getActivity()
																											.finish();
																										}});
																									} catch (Exception ignore) {

																									}
																									}}).start();

																								}
																							}
																							);
																					builder.show();
																				} else {
																					// The cancel goes out off the UI thread; the list changes on it.
																					new Thread(new Runnable() { public void run() {
																					try {
																					// No item has a receipt, so the cancel goes out with
																					// the chosen reason and whatever flags the request
																					// object holds by default.
																					SimpleGoApplication.getService().cancel(cancelDto,
																							prefs.getInt("shift", 0));
																					getActivity().runOnUiThread(new Runnable() { public void run() {
																					ListView mainListView = (ListView) getView()
																							.findViewById(R.id.orderItemListView);
																					for (OrderItem item : selectedItems
																							.getItems()) {
																						adapter.remove(item);
																					}
																					mainListView
																					.clearChoices();
																					adapter.notifyDataSetChanged();

																					if (getSelected(SelectedUsage.Payment)
																							.getSelectedType() == SelectedType.Empty)
																						getActivity()
																						.finish();
																					}});
																					} catch (Exception ignore) {
																					}
																					}}).start();
																				}

																			} catch (Exception ignore) {

																			}
																		}
																	});
															builderSingle
															.show();
														}
													}
												});

									}
								});
								th.start();
							}

							@Override
							public void AuthorizeFail() {
							}
						});
			} else if (selectedItems.getSelectedType() == SelectedType.New) {
				// Unsent items exist only on the device, so removing them from the adapter is
				// enough.
				for (OrderItem item : selectedItems.getItems()) {
					adapter.remove(item);
				}
				mainListView.clearChoices();
				adapter.notifyDataSetChanged();
			} else if (selectedItems.getSelectedType() == SelectedType.Mixed) {
				// Mixed selection: after confirmation it sends a cancel for the order under the
				// reason "Delete Order Items", removes every selected row, and then prints a
				// receipt for the sent ones that lack one.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						getString(R.string.DoYouWantToDeleteNotCommittedItems))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.Yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										// Sent items are those that already have a server id.
										List<OrderItem> sentItems = new ArrayList<OrderItem>();
										for (OrderItem item : selectedItems
												.getItems()) {
											if (item.getId() != 0)
												sentItems.add(item);
										}
										// The cancel and the receipt go out off the UI thread; the list changes on it.
										new Thread(new Runnable() { public void run() {
										try {
											SharedPreferences prefs = PreferenceManager
													.getDefaultSharedPreferences(getActivity()
															.getApplicationContext());

											// This request carries only the reason and the order
											// id; no item ids are set on it.
											cancelDto = new CancelDto();
											cancelDto
											.setReason("Delete Order Items");
											cancelDto
											.setOrderId(order.getId());
											SimpleGoApplication.getService()
											.cancel(cancelDto,
													prefs.getInt("shift", 0));
											getActivity().runOnUiThread(new Runnable() { public void run() {
											for (OrderItem item : selectedItems
													.getItems()) {
												adapter.remove(item);
											}
											((ListView) getView()
													.findViewById(R.id.orderItemListView))
													.clearChoices();
											adapter.notifyDataSetChanged();
											}});
											// Receipts go only to sent items whose receipt is
											// still null, under the same rule as the other print
											// paths.
											if (sentItems.size() > 0) {
												ListView view = (ListView) getView()
														.findViewById(R.id.orderItemListView);

												List<OrderItem> receiptItems = new ArrayList<OrderItem>();

												if (sentItems.size() > 0) {
													for (OrderItem item : sentItems) {
														if (item.getReceipt() == null)
															receiptItems
															.add(item);
													}
												}

												if (receiptItems.size() > 0) {
													List<Integer> list = new ArrayList<Integer>();
													for (OrderItem item : receiptItems) {
														list.add(item.getId());
													}

													ReceiptDto receiptDto = new ReceiptDto();
													receiptDto
													.setOrderId(order
															.getId());
													receiptDto
													.setOrderItemId(list);
													SimpleGoApplication
															.getService()
															.printReceipt(
																	receiptDto,
																	prefs.getInt(
																			"shift",
																			0));
												}
											getActivity().runOnUiThread(new Runnable() { public void run() {
												view.clearChoices();

												adapter.notifyDataSetChanged();
											}});
											}

											// Posted after the removal runnable, so the check sees
											// the updated list. The screen closes when no unpaid
											// rows remain.
											getActivity().runOnUiThread(new Runnable() { public void run() {
											if (getSelected(SelectedUsage.Payment)
													.getSelectedType() == SelectedType.Empty)
												getActivity().finish();
											}});

										} catch (Exception ignore) {
											// A failure anywhere in the chain is only logged, and
											// the steps after it are skipped.
											Log.e("123", ignore.toString());
										}
										}}).start();
									}
								}).setNegativeButton(getString(R.string.No),
										null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		/**
		 * Only an Old selection can be discounted, after an admin code with privilege 1. Any other
		 * selection gets a message and nothing is sent.
		 */
		private void discount() {
			final SelectedItems selectedItems = getSelected(SelectedUsage.Payment);

			if (selectedItems.getSelectedType() == SelectedType.Old) {
				authorize(getString(R.string.Disconnect),
						getString(R.string.AdminsCode), 1,
						new PasswordAuthorizationCallback() {
							@Override
							public void AuthorizeSuccess(Staff s) {
								discountReasons();
							}

							@Override
							public void AuthorizeFail() {
							}
						});

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						getString(R.string.YouCannotDiscountNotCommittedItems))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		/**
		 * Fetches the discount reasons and shows them in a single-choice dialog. Picking a reason
		 * applies it directly; the SpecialDiscount button opens DiscountActivity with the totals
		 * instead, as request code 3.
		 */
		private void discountReasons() {
			pdialog.setMessage(getString(R.string.pleaseWait));
			pdialog.show();
			Thread th = new Thread(new Runnable() {
				public void run() {
					try {
						// On failure the field is set to null, which the branch below reports as a
						// connection error.
						discountReasons = SimpleGoApplication.getService()
								.listDiscountReasons();
					} catch (Exception ex) {
						discountReasons = null;
					}
					if (discountReasons == null)
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								pdialog.dismiss();
								Toast.makeText(
										getActivity(),
										getString(R.string.ConnectionError),
										Toast.LENGTH_LONG).show();
							}
						});
					else if (discountReasons != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								pdialog.dismiss();
								// The selection is read again when the dialog is built, so it
								// reflects the checks at that moment.
								final SelectedItems selectedItems = getSelected(SelectedUsage.Payment);

								AlertDialog.Builder builderSingle = new AlertDialog.Builder(
										getActivity());
								builderSingle
								.setIcon(R.drawable.simple_icon);

								builderSingle
								.setTitle(getString(R.string.SelectDiscount));
								final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
										getActivity(),
										android.R.layout.select_dialog_singlechoice);

								for (DiscountReason d : discountReasons) {
									arrayAdapter.add(d.getReason());
								}

								builderSingle
								.setNegativeButton(
										getString(R.string.SpecialDiscount),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// total sums the real prices and noDiscountTotal the
												// list prices. Two items at 10.00, one of them
												// already reduced to 8.00, give 18 and 20.
												double total = 0;
												double noDiscountTotal = 0;
												for (OrderItem item : selectedItems
														.getItems()) {
													total += item.getRealPrice()
															.doubleValue();
													noDiscountTotal += item
															.getPrice()
															.doubleValue();
												}

												Intent intent = new Intent(
														getActivity(),
														DiscountActivity.class);
												intent.putExtra("total", total);
												intent.putExtra(
														"noDiscountTotal",
														noDiscountTotal);
												getActivity()
												.startActivityForResult(
														intent, 3);
											}
										});
								builderSingle.setAdapter(arrayAdapter,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String strName = arrayAdapter
														.getItem(which);

												final List<Integer> items = new ArrayList<Integer>();
												double noDiscountTotal = 0;

												for (OrderItem item : selectedItems
														.getItems()) {
													items.add(item.getId());
													noDiscountTotal += item
															.getPrice()
															.doubleValue();
												}
												// A percentage reason passes its amount on unchanged
												// as the fraction. A fixed amount is converted in
												// the block below.
												double discount = discountReasons
														.get(which).getAmount()
														.doubleValue();
												// Fixed amounts are turned into a fraction of the undiscounted total
												if (discountReasons.get(which)
														.isPercentage() == false)
													try {
														BigDecimal bd = discountReasons
																.get(which)
																.getAmount();
														// A fixed amount becomes a share of the undiscounted
														// total, with ten decimals rounded up: 5 over 20
														// gives 0.25. A zero total makes the division throw,
														// which sets the discount to 0.
														discount = bd
																.divide(new BigDecimal(
																		noDiscountTotal),
																		10,
																		RoundingMode.CEILING)
																		.doubleValue();
														bd.setScale(2,
																RoundingMode.CEILING);
													} catch (Exception e) {
														discount = 0;
													} finally {
														// Clamps the discount to the range 0 to 1: 30 over a
														// total of 20 gives 1.5, which becomes 1.
														if (discount > 1)
															discount = 1;
														if (discount < 0)
															discount = 0;
													}

												// The fraction goes out with the id of the chosen
												// reason.
												discountComplete(
														discount,
														discountReasons
														.get(which)
														.getId());

												dialog.dismiss();
											}
										});

								builderSingle.show();
							}
						});
					}

				}
			});
			th.start();
		}

		/**
		 * Asks for a numeric code, masked like a password, and looks it up with findByPassword
		 * using a map with the single key "password". If a staff member with the given privilege
		 * is found, callback.AuthorizeSuccess runs on the UI thread. A wrong code or a missing
		 * privilege shows wrongPassword. An exception only closes the dialog.
		 */
		private void authorize(String title, String subtitle,
				final int privilege,
				final PasswordAuthorizationCallback callback) {
			// Set up the input
			final EditText input = new EditText(getActivity());
			// Numeric input, masked as a password
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

			new AlertDialog.Builder(getActivity()).setTitle(title)
					.setMessage(subtitle).setView(input)
					.setPositiveButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Editable value = input.getText();

									final HashMap<String, String> map = new HashMap<String, String>();

									map.put("password", value.toString());
									dialog.dismiss();
									// Uses the fragment's dialog, which this method assumes was
									// already created.
									pdialog.show();

									Thread th = new Thread(new Runnable() {
										public void run() {
											try {
												final Staff staff = SimpleGoApplication
														.getService().findByPassword(
																map);

												getActivity().runOnUiThread(
														new Runnable() {

															@Override
															public void run() {
																pdialog.dismiss();
																if (staff != null
																		&& staff.hasPrivilege(privilege)) {

																	callback.AuthorizeSuccess(new Staff());
																} else {
																	Toast.makeText(
																			getActivity(),
																			getString(R.string.wrongPassword),
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}
														});
											} catch (Exception e) {
												getActivity().runOnUiThread(
														new Runnable() {

															@Override
															public void run() {
																pdialog.dismiss();
															}
														});

											}
										}
									});
									th.start();
								}
							})
					.setNegativeButton(getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
								}
							}).show();

		}

		/**
		 * Sends the discount fraction for the selected unpaid items, or for every unpaid item when
		 * none is checked. On success each item's discount is set to its list price times the
		 * fraction: price 12.00 at 0.25 gives 3.00.
		 */
		final void discountComplete(final double discount, int reasonId) {
			final SelectedItems selectedItems = getSelected(SelectedUsage.Payment);

			final ListView view = (ListView) getView().findViewById(
					R.id.orderItemListView);
			List<Integer> items = new ArrayList<Integer>();
			for (OrderItem item : selectedItems.getItems()) {
				items.add(item.getId());
			}

			try {
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity()
								.getApplicationContext());

				final DiscountDto discountDto = new DiscountDto();

				discountDto.setOrderId(order.getId());
				discountDto.setOrderItemId(items);
				// new BigDecimal(double) keeps the exact binary value of the double, so 0.1 turns
				// into a long decimal expansion.
				discountDto.setDiscount(new BigDecimal(discount));
				discountDto.setDiscountId(reasonId);
				// The discount goes out off the UI thread; the items change on it.
				new Thread(new Runnable() { public void run() {
				try {
				SimpleGoApplication.getService().discount(discountDto,
						prefs.getInt("shift", 0));
				getActivity().runOnUiThread(new Runnable() { public void run() {
				for (OrderItem item : selectedItems.getItems()) {
					// The amount is based on the list price, not the real price, matching the
					// noDiscountTotal used for fixed amounts.
					item.setDiscount(new BigDecimal(item.getPrice().doubleValue() * discount));
				}
				view.clearChoices();

				adapter.notifyDataSetChanged();
				}});
				} catch (Exception ex) {
					// A failed call is only logged, and the items keep their old discount.
					Log.w("aa", ex.toString());
				}
				}}).start();

			} catch (Exception ex) {
				Log.w("aa", ex.toString());
			} finally {
				// Clears the checks straight away. The success runnable clears them again later.
				view.clearChoices();
			}
		}

		/**
		 * Only runs when the allowPayment preference is on (it is on when unset) and the selection
		 * is all Old. It opens PaymentActivity with the sum of the real prices as request code 2,
		 * and payComplete finishes the job.
		 */
		private void pay() {
			if (prefs.getBoolean("allowPayment", true) == false)
				return;
			SelectedItems selectedItems = getSelected(SelectedUsage.Payment);

			if (selectedItems.getSelectedType() == SelectedType.Old) {
				double total = 0;
				// Real prices of 8.00 and 4.50 give a total of 12.5.
				for (OrderItem item : selectedItems.getItems()) {
					total += item.getRealPrice().doubleValue();
				}
				Intent intent = new Intent(getActivity(), PaymentActivity.class);
				intent.putExtra("total", total);
				getActivity().startActivityForResult(intent, 2);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						getString(R.string.YouCannotGetPayedNotSentItems))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		/**
		 * Reads the selection again when the payment screen returns, so it uses the checks as they
		 * stand then. It sends the item ids with the card flag. On success it marks the items paid
		 * and closes the screen once no unpaid rows remain.
		 */
		public void payComplete() {
			selectedItems = getSelected(SelectedUsage.Payment);

			final ListView mainListView = (ListView) getView().findViewById(
					R.id.orderItemListView);
			List<Integer> items = new ArrayList<Integer>();
			for (OrderItem item : selectedItems.getItems()) {
				items.add(item.getId());
			}
			try {
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity()
								.getApplicationContext());

				final PaymentDto paymentDto = new PaymentDto();
				paymentDto.setOrderId(order.getId());
				paymentDto.setOrderItemId(items);
				// The card flag is the opposite of StaticValues.payWithCash.
				paymentDto.setCreditCard(!StaticValues.payWithCash);

				if (pdialog == null)
					pdialog = new ProgressDialog(getActivity());
				pdialog.setMessage(getString(R.string.pleaseWait));
				pdialog.show();

				Thread th = new Thread(new Runnable() {
					public void run() {
						try {
							paymentSuccess = SimpleGoApplication.getService()
									.payment(paymentDto,
											prefs.getInt("shift", 0));
						} catch (Exception ex) {
							paymentSuccess = false;
						}
						if (paymentSuccess) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									pdialog.dismiss();
									// mark old order as paid
									for (OrderItem item : selectedItems
											.getItems()) {
										item.setPaid(true);
									}
									mainListView.clearChoices();
									adapter.notifyDataSetChanged();

									// With the checks cleared, getSelected returns every unpaid
									// row, so Empty means everything is paid.
									selectedItems = getSelected(SelectedUsage.Payment);
									if (selectedItems.getSelectedType() == SelectedType.Empty)
										getActivity().finish();
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									pdialog.dismiss();
									Toast.makeText(
											getActivity(),
											getString(R.string.ConnectionError),
											Toast.LENGTH_LONG).show();
								}
							});
						}
						mainListView.clearChoices();
					}
				});
				th.start();
			} catch (Exception ex) {
				mainListView.clearChoices();
			}
		}

		/**
		 * Runs only when the allowTransfer preference is on (it is on when unset) and the
		 * selection is all Old. TableActivity is opened with the action "Move", and the chosen
		 * table comes back as request code 4.
		 */
		private void transfer() {
			if (prefs.getBoolean("allowTransfer", true) == false)
				return;

			final SelectedItems selectedItems = getSelected(SelectedUsage.Transfer);

			if (selectedItems.getSelectedType() == SelectedType.Old) {
				// Table Select
				Intent intent = new Intent(getActivity(), TableActivity.class);
				intent.putExtra("action", "Move");
				getActivity().startActivityForResult(intent, 4);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						getString(R.string.YouCannotTransferNonPlacedOrders))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		/**
		 * Moves the selected unpaid items to table id on the server. On success it removes them
		 * from this list, and it closes the screen when no unpaid rows are left.
		 */
		private void transferComplete(int id) {
			selectedItems = getSelected(SelectedUsage.Transfer);

			final ListView mainListView = (ListView) getView().findViewById(
					R.id.orderItemListView);

			List<Integer> items = new ArrayList<Integer>();
			for (OrderItem item : selectedItems.getItems()) {
				items.add(item.getId());
			}
			try {
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity()
								.getApplicationContext());

				final MoveDto moveDto = new MoveDto();
				moveDto.setOrderId(order.getId());
				moveDto.setOrderItemId(items);
				// The target table comes from TableActivity; 0 when the extra was missing.
				moveDto.setTableId(id);

				if (pdialog == null)
					pdialog = new ProgressDialog(getActivity());
				pdialog.setMessage(getString(R.string.pleaseWait));
				pdialog.show();

				Thread th = new Thread(new Runnable() {
					public void run() {
						try {
							boolean success = SimpleGoApplication
									.getService().move(moveDto,
											prefs.getInt("shift", 0));
							if (success)
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										pdialog.dismiss();
										// moved items leave this order
										for (OrderItem item : selectedItems
												.getItems()) {
											// Moved items now belong to the other table's order,
											// so they leave this list.
											adapter.remove(item);
										}
										Toast.makeText(
												getActivity(),
												getString(R.string.TransferCompleted),
												Toast.LENGTH_SHORT).show();
										mainListView.clearChoices();
										adapter.notifyDataSetChanged();

										// Transfer usage also skips paid rows, so Empty here means
										// that only paid rows, or no rows, remain.
										selectedItems = getSelected(SelectedUsage.Transfer);
										if (selectedItems.getSelectedType() == SelectedType.Empty) {
											getActivity().finish();
										}

										mainListView.clearChoices();
									}
								});
							else
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										pdialog.dismiss();
										Toast.makeText(
												getActivity(),
												getString(R.string.ConnectionError),
												Toast.LENGTH_SHORT).show();
									}
								});
						} catch (Exception ex) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									pdialog.dismiss();
									Toast.makeText(
											getActivity(),
											getString(R.string.ConnectionError),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
				th.start();

			} catch (Exception ex) {

			}
		}

		/**
		 * Empty means that no item survived getSelected's filter.
		 */
		public enum SelectedType {
			New, Mixed, Old, Empty
		}

		/**
		 * Result of authorize. AuthorizeSuccess is called on the UI thread once a code with the
		 * needed privilege is found.
		 */
		protected interface PasswordAuthorizationCallback {
			public void AuthorizeSuccess(Staff staff);

			public void AuthorizeFail();
		}

	}

}
