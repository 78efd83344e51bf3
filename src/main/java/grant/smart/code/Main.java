package grant.smart.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The launcher: a menu that opens the create screen, the saved barcodes and the about page.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
	}

	public void create(View v) {
		startActivity(new Intent(this, CreateCodes.class));
	}

	public void myCodes(View v) {
		startActivity(new Intent(this, MyCodes.class));
	}

	public void about(View v) {
		startActivity(new Intent(this, About.class));
	}
}
