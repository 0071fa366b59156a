/*
 * Keeps one static listener, replaced by each set call and cleared with null, and forwards lock
 * change messages to it; with no listener the message is dropped.
 */
package c.lo.l;

/**
 * Tells the listener when a lock is stored.
 */
public class LockService {
    public interface OnLockChangedListener {
        void onLockChanged(String msg);
    }

    private static OnLockChangedListener listener;

    public static void setOnLockChangedListener(OnLockChangedListener onLockChangedListener) {
        listener = onLockChangedListener;
    }

    public static void notifyLockChanged(String msg) {
        if (listener != null)
            listener.onLockChanged(msg);
    }
}
