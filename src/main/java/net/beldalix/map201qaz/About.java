/*
 * A screen holding a web view of a bundled HTML page and one close control; onCreate makes the
 * activity the cancel image's click listener, and onClick finishes only for that id.
 */
package net.beldalix.map201qaz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Shows the about page shipped in assets; the cancel image closes it.
 */
public class About extends Activity implements View.OnClickListener {

	ImageView cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		WebView aboutWebview = (WebView) findViewById(R.id.about_webview);
		aboutWebview.loadUrl("file:///android_asset/about.html");
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			finish();
		}
	}
}
