package gr.com.telnelio.android.go;

/**
 * Values shared across the app's screens and its service.
 */
public class StaticValues {
	/** The order server's base URL, set by CachedSimpleService, ending with "/". */
	public static String mainUrl;
	/** Logs requests and answers when true. */
	public static boolean onDebug = false;
	/** Set by the payment screen: true for cash, false for card. */
	public static boolean payWithCash = true;
}
