/*
 * Both the close button and the back key go through close(), so the result is set before finish on
 * either path. If the intent has no "param" extra, the text view is empty and the result's
 * "callback" is null.
 */
package net.alrinex.android.dhqq.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yanghaofinancial.ybk.R;

/**
 * "jump" 打开的页面：显示 param，关闭时以结果码 257 把 param 作为 "callback" 返回
 */
public class TestPageActivity extends Activity {

	private String param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_page);
		param = getIntent().getStringExtra("param");
		((TextView) findViewById(R.id.tv_param)).setText(param);
		findViewById(R.id.bn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		Intent data = new Intent();
		data.putExtra("callback", param);
		setResult(257, data);
		finish();
	}
}
