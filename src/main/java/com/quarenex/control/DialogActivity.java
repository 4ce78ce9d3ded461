package com.quarenex.control;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Started by ControlService while a chosen app is inside one of its limit windows. It shows the app
 * and the user's hint; confirming sets flag_dialog, so the service sends message 4 and MainActivity
 * takes the user home.
 */
public class DialogActivity extends Activity {
	public static Boolean flag_dialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		setTitle("掌控提示您：");
		TextView tv_app = (TextView) findViewById(R.id.tv_choice);
		tv_app.setText(MainActivity.appName_dialog + "处于限制时段");
		TextView tv_hint = (TextView) findViewById(R.id.textView);
		tv_hint.setText(MainActivity.hint_limit);
		Button bt_ok = (Button) findViewById(R.id.bt_remove);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_dialog = true;
				finish();
			}
		});
	}
}
