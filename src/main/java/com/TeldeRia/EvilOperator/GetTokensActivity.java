package com.TeldeRia.EvilOperator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Chooses how to buy tokens: the credit card or the PayPal checkout. A finished checkout (result 2)
 * is handed on, so the splash restarts logged in.
 */
public class GetTokensActivity extends EvilOperatorBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_payment_activity);

		findViewById(R.id.buy_creditCard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(context, BuyPranksWithCreditcardWebview.class), 2);
			}
		});
		findViewById(R.id.buy_fromPaypal).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(context, BuyPranksWithPaypalWebview.class), 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			setResult(2);
			finish();
		}
	}
}
