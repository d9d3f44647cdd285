package com.igaworks.coupon;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.igaworks.coupon.interfaces.CouponCallbackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the coupon SDK and its coupon server: the server knows only the codes that the
 * host's own call to issue() gives it, each good once; an empty, unknown or used code fails.
 */
public class IgawCoupon {

	/** Each issued code, and whether it has been used. */
	private static final Map<String, Boolean> codes = new HashMap<String, Boolean>();

	public static void issue(String code) {
		codes.put(code, false);
	}

	public static void checkCoupon(Context context, String code, CouponCallbackListener listener) {
		check(null, code, listener);
	}

	/** A plain dialog with a text field and a button that checks the typed code. */
	public static void showCouponDialog(Context context, boolean isCombine, final CouponCallbackListener listener) {
		final Dialog dialog = new Dialog(context);
		final EditText code = new EditText(context);
		code.setId(android.R.id.edit);
		code.setHint("Coupon code");
		Button send = new Button(context);
		send.setId(android.R.id.button1);
		send.setText("OK");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check(dialog, code.getText().toString(), listener);
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(code);
		layout.addView(send);
		dialog.setTitle("Coupon");
		dialog.setContentView(layout);
		dialog.show();
	}

	private static void check(Dialog dialog, String code, CouponCallbackListener listener) {
		if (code == null || code.length() == 0) {
			listener.run(dialog, false, "No coupon code given");
		} else if (!codes.containsKey(code)) {
			listener.run(dialog, false, "Unknown coupon code " + code);
		} else if (codes.get(code)) {
			listener.run(dialog, false, "Coupon code " + code + " is already used");
		} else {
			codes.put(code, true);
			listener.run(dialog, true, "Coupon code " + code + " accepted");
		}
	}
}
