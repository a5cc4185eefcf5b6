package app.messaging;

import android.os.Message;

import com.example.hongqingting.view.MyProgressView;

public final class ProgressTicker implements Runnable {
    public final MyProgressView progressView;
    public int ticks;
    public int progress = 0;

    public ProgressTicker(MyProgressView myProgressView) {
        this.progressView = myProgressView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every 100 ms the progress grows by an increasing step until it reaches the view's target.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Sleeping first means the first update arrives after 100 ms.
                Thread.sleep(100L);
                this.ticks++;
                Message message = new Message();
                message.what = 1;
                int current = this.progress;
                int target = this.progressView.targetProgress;
                if (current < target) {
                    // The step equals the tick count, so progress goes 1, 3, 6, 10; with target 5
                    // the last value sent is 6, and the clamp to 5 is never sent.
                    this.progress += this.ticks;
                    message.obj = Integer.valueOf(this.progress);
                    this.progressView.handler.sendMessage(message);
                } else {
                    this.progress = target;
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Sleeping cleared the flag: set it again so the loop ends.
                Thread.currentThread().interrupt();
            }
        }
    }
}
