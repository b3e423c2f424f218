/*
 * Shows a message with a countdown and returns a result to the activity that started it. The
 * message, button label and timeout come from the launching intent's extras. If the countdown runs
 * out, the result is RESULT_OK; if the timer view is tapped first, it is RESULT_CANCELED. In both
 * cases the original extras are sent back so the caller can tell which confirmation ended.
 */
package com.zaltaza.dips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.DelayedConfirmationView;
import android.view.View;
import android.widget.TextView;

/**
 * A {@link android.app.Activity} showing a delayed confirmation.
 */
public class ConfirmationTimerActivity extends Activity implements DelayedConfirmationView.DelayedConfirmationListener {

    private DelayedConfirmationView confirmationTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, because the bundle is dereferenced below without
        // a null check.
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_confirmation_timer);
        TextView textMessage = (TextView) findViewById(R.id.text_message);
        textMessage.setText(extras.getString("message"));
        TextView textDelayedCancel = (TextView) findViewById(R.id.text_delayed_cancel);
        // The "confirm" extra sets the label; if it is absent, the cancel string resource is used.
        textDelayedCancel.setText(extras.getString("confirm", getString(R.string.cancel)));
        textDelayedCancel.setOnClickListener(new CancelClickListener(this));
        confirmationTimer = (DelayedConfirmationView) findViewById(R.id.btn_delayed_cancel);
        // The listener is registered before start() so that neither callback can be missed.
        confirmationTimer.setListener(this);
        // The countdown lasts 2000 ms when no "timeout" extra is given; for example, passing 5000L
        // gives five seconds before onTimerFinished.
        confirmationTimer.setTotalTimeMs(extras.getLong("timeout", 2000));
        confirmationTimer.start();
    }

    /**
     * Finishes with RESULT_OK, passing the launching intent's extras back.
     */
    @Override
    public final void onTimerFinished(View view) {
        Intent intent = new Intent();
        intent.putExtras(getIntent());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Finishes with RESULT_CANCELED, passing the launching intent's extras back.
     */
    @Override
    public final void onTimerSelected(View view) {
        Intent intent = new Intent();
        intent.putExtras(getIntent());
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
