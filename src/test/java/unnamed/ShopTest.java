/*
 * Robolectric tests of the shop screen that run with all HTTP and HTTPS traffic sent to a local
 * proxy that refuses it, so every server request fails. Before each test the menu is launched, the
 * player signs in and the shop is opened, leaving the item grid ready for taps. One test buys a
 * pack with coins and then sees it refused on a second try. The other test feeds text into the
 * referral and voucher dialogs and checks how the input is filtered and which error toast follows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import eu.almenex.core.util.AppUtils;
import eu.dalnovel.MainMenuActivity;
import eu.dalnovel.R;
import eu.dalnovel.ShopFragment;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	static ServerSocket proxy;
	Activity activity;
	ShopFragment shop;
	GridView grid;

	// Every request goes to a local proxy that refuses it, so nothing leaves this machine.
	@BeforeClass
	public static void refusingProxy() throws IOException {
		// Port 0 lets the system pick a free port. The socket listens on loopback only, with a
		// backlog of 8.
		proxy = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Each connection gets one read of up to 8192 bytes, a bare 403 reply, and a close.
			// Any IOException, whether from accept, read or write, ends the loop and the thread.
			while (true) try (Socket s = proxy.accept()) {
				s.getInputStream().read(new byte[8192]);
				s.getOutputStream().write("HTTP/1.0 403 Forbidden\r\n\r\n".getBytes());
			} catch (IOException e) {
				return;
			}
		});
		// As a daemon, the proxy thread does not keep the JVM alive once the tests finish.
		t.setDaemon(true);
		t.start();
		// Both schemes are pointed at the proxy through the JVM's standard proxy properties.
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", "" + proxy.getLocalPort());
		}
	}

	@Before
	public void openShop() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(MainMenuActivity.class);
		activity.findViewById(ResourceIds.google_sign).performClick();
		idle();
		// The shop opens only after sign-in, so this checks that the sign-in took hold first.
		assertTrue(MultiplayerManager2.instance.isConnected());
		activity.findViewById(R.id.button_shop).performClick();
		idle();
		shop = (ShopFragment)BaseFragment.findTopFragment(activity);
		// The item grid is the second child of the shop's view.
		grid = (GridView)((ViewGroup)shop.getView()).getChildAt(1);
	}

	static void idle() {
		// Runs only the tasks already due, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int position) {
		// No item view is passed, and the position doubles as the item id.
		grid.performItemClick(null, position, position);
		idle();
	}

	static int toastBody() {
		return ((MessageToast)ShadowToast.getLatestToast().getView()).messageLabel.stringResId;
	}

	BaseFragment top() {
		return BaseFragment.findTopFragment(activity);
	}

	@Test
	public void itemsAreListedAndCoinsPayForAConfirmedPurchase() {
		// Billing answers unpaid, so no product: ads-free, referral, voucher, all levels.
		assertEquals(4, grid.getAdapter().getCount());
		ShopInventory inv = ShopInventory.getInstance();
		tap(3);
		// With too few coins the purchase is refused with a toast, and the shop stays on top.
		assertEquals(R.string.shop_error_money, toastBody());
		assertSame(shop, top());

		// Adds 30 to the balance. The later check finds 10 left after the purchase.
		assertTrue(inv.addAmount(30, 0));
		tap(3);
		// The billing inventory comes in while the dialog is open and its product goes first; the
		// pack that the dialog names is still the one bought.
		MultiplayerManager2.instance.getPeerRegistry().onInventoryLoaded(new BillingResult(BillingResult.OK, null), new Inventory());
		idle();
		// The product loaded from billing is inserted at position 0, so the count goes from 4 to
		// 5.
		assertEquals(5, grid.getAdapter().getCount());
		press(ResourceIds.button_ok);
		assertEquals(10, inv.primaryBalance);
		assertTrue(inv.isBlocked(8192));

		// Bought once, it is refused and nothing more is taken.
		tap(4);
		assertEquals(R.string.shop_error_filter, toastBody());
		assertEquals(10, inv.primaryBalance);
	}

	EditText openDialog(int position) {
		tap(position);
		// The dialog's text field is the second child of its view.
		return (EditText)((ViewGroup)top().getView()).getChildAt(1);
	}

	static String type(EditText code, String typed) {
		// Clearing and appending runs the field's input filters, so the returned text is what the
		// filters let through.
		code.getText().clear();
		code.getText().append(typed);
		return code.getText().toString();
	}

	void press(int id) {
		top().getView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void codesAreFilteredAndRefusedWithoutASignedReply() {
		ShopInventory inv = ShopInventory.getInstance();
		int entries = inv.entries.size();
		// Referral: the filters lower and drop what no id holds, and a bad id never goes out.
		EditText code = openDialog(1);
		// Letters are lowered, and the "-" and "!" are dropped.
		assertEquals("ab1x", type(code, "Ab-1!x"));
		press(ResourceIds.button_ok);
		assertEquals(R.string.referral_user, toastBody());
		String id = AppUtils.encodeId(12345);
		assertEquals(id, type(code, id));
		press(ResourceIds.button_ok);
		// An id that passes the filters reaches the request step, and the refused request gives
		// the server toast.
		assertEquals(R.string.referral_server, toastBody());
		press(ResourceIds.button_cancel);

		// Voucher: the request gets no reply, and an unsigned reply is refused.
		code = openDialog(2);
		// The voucher field upper-cases letters and keeps the hyphen.
		assertEquals("AB-12", type(code, "ab-12"));
		press(ResourceIds.button_ok);
		assertEquals(R.string.voucher_server, toastBody());
		byte[] reply = new byte[263];
		reply[3] = 100;
		((VoucherDialog2)top()).onDownloaded(null, null, Base64.encode(reply, Base64.NO_WRAP), 0);
		assertEquals(R.string.voucher_invalid, toastBody());
		// The refused reply adds no entry to the inventory.
		assertEquals(entries, inv.entries.size());
	}
}
