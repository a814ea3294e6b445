package app.compat;

import p6.i_2;

public class ThrowableSuppression extends j6.a_2 {

    @Override
    public void a(Throwable receiver, Throwable suppressed) {
        i_2.e(receiver, "cause"); //$NON-NLS-1$
        i_2.e(suppressed, "exception"); //$NON-NLS-1$

        // addSuppressed throws IllegalArgumentException when both arguments are the same
        // throwable.
        receiver.addSuppressed(suppressed);
    }
}
