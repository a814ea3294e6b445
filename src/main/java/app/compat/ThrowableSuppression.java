/*
 * Records one exception as suppressed by another through Throwable.addSuppressed, after checking
 * that neither argument is null.
 */
package app.compat;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppression extends PlatformImplementations {

    @Override
    public void addSuppressed(Throwable receiver, Throwable suppressed) {
        Intrinsics.checkNotNullParameter(receiver, "cause"); //$NON-NLS-1$
        Intrinsics.checkNotNullParameter(suppressed, "exception"); //$NON-NLS-1$

        receiver.addSuppressed(suppressed);
    }
}
