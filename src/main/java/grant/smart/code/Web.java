package grant.smart.code;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page whose address comes in the "url" extra.
 */
public class Web extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
