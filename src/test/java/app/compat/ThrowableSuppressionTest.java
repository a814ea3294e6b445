/*
 * Checks that ThrowableSuppression.addSuppressed links two exceptions in one direction only: the
 * receiver's suppressed list holds exactly the second exception, neither exception gains a cause,
 * and the second gains no suppressed entries of its own.
 */
package app.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ThrowableSuppressionTest {

    @Test
    public void addSuppressedAddsOnlyTheSuppressedException() {
        Exception receiver = new Exception("receiver");
        Exception suppressed = new IllegalStateException("suppressed");

        new ThrowableSuppression().addSuppressed(receiver, suppressed);

        assertArrayEquals(new Throwable[] {suppressed}, receiver.getSuppressed());
        assertNull(receiver.getCause());
        assertNull(suppressed.getCause());
        assertEquals(0, suppressed.getSuppressed().length);
    }
}
