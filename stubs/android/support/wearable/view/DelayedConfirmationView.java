// Stand-in for the Wearable UI library's android.support.wearable.view.DelayedConfirmationView
// (not served by any registry): a plain view whose timer tells its listener when the set time has
// run out, and a tap before that tells it the timer was selected.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DelayedConfirmationView extends ImageView {
    public interface DelayedConfirmationListener {
        void onTimerFinished(View view);

        void onTimerSelected(View view);
    }

    private DelayedConfirmationListener listener;
    private long totalTimeMs;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimerFinished(DelayedConfirmationView.this);
            }
        }
    };

    public DelayedConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCallbacks(finish);
                if (listener != null) {
                    listener.onTimerSelected(view);
                }
            }
        });
    }

    public void setListener(DelayedConfirmationListener listener) {
        this.listener = listener;
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    /**
     * Only posts a delayed callback, whereas the library's view also animates its progress ring
     * while it counts down.
     */
    public void start() {
        removeCallbacks(finish);
        postDelayed(finish, totalTimeMs);
    }
}
