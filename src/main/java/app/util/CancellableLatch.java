package app.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CancellableLatch extends CountDownLatch {

  protected boolean cancelled = false;

  public CancellableLatch(int count) {
    super(count);
  }

  @Override
  public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
    boolean result = super.await(timeout, unit);
    // Checked after the wait returns, so waiters released by cancel() get CancelledException
    // rather than a normal return.
    if (cancelled) {
      throw new CancelledException();
    }
    return result;
  }

  @Override
  public void await() throws InterruptedException {
    super.await();
    if (cancelled) {
      throw new CancelledException();
    }
  }

  public void cancel() {
    // a latch that has already reached zero is not marked as cancelled
    if (getCount() == 0) {
      return;
    }
    // The flag is set before counting down, so waiters released by the countdown already see it.
    cancelled = true;
    // set as cancelled and count down the latch
    while (getCount() > 0) {
      countDown();
    }
  }

  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Extends InterruptedException, so existing interruption handlers also catch a cancellation.
   */
  public static class CancelledException extends InterruptedException {

  }
}
