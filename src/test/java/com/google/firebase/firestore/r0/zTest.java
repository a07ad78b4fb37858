/*
 * Robolectric tests that fix the expected results of static methods on z. They cover random ids,
 * orderings of doubles, longs, mixed numbers, byte strings and booleans, hex rendering of byte
 * strings, mapping of gRPC failures to FirebaseFirestoreException, a Task continuation that
 * converts failures, and a rethrow delivered through the main looper. Each test calls z directly
 * and checks only returned values, exceptions or the looper's behaviour.
 */
package com.google.firebase.firestore.r0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreException.Code;
import com.google.protobuf.ByteString;

import io.grpc.Status;
import io.grpc.StatusException;
import io.grpc.StatusRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class zTest {

    /**
     * Each int is cast to byte, so values 128 to 255 wrap to negatives (0xff becomes -1), which
     * lets the tests write bytes as unsigned numbers.
     */
    private static ByteString bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return ByteString.copyFrom(b);
    }

    @Test
    public void idsAreTwentyLettersAndDigits() {
        // The test expects exactly twenty ASCII letters or digits, and a second call must give a
        // different id.
        String id = z.autoId();
        assertTrue(id, id.matches("[A-Za-z0-9]{20}"));
        assertNotEquals(id, z.autoId());
    }

    @Test
    public void comparisonsAtTheirEdges() {
        // The expected order puts NaN equal to itself and below even negative infinity, and treats
        // -0.0 and 0.0 as equal, unlike Double.compare.
        assertEquals(0, z.compareDoubles(Double.NaN, Double.NaN));
        assertEquals(-1, z.compareDoubles(Double.NaN, Double.NEGATIVE_INFINITY));
        assertEquals(1, z.compareDoubles(0.0, Double.NaN));
        assertEquals(0, z.compareDoubles(-0.0, 0.0));
        assertEquals(-1, z.compareLongs(Long.MIN_VALUE, Long.MAX_VALUE));
        // Above 2^53 a long is not rounded to the nearest double.
        assertEquals(-1, z.compareMixed(0x1p53, (1L << 53) + 1));
        // 0x1p53 + 2 is exactly 2^53 + 2, one above the long 2^53 + 1, so the result is 1.
        assertEquals(1, z.compareMixed(0x1p53 + 2, (1L << 53) + 1));
        assertEquals(1, z.compareMixed(0.5, 0));
        // NaN still sorts below the smallest long, and 2^63 sits above Long.MAX_VALUE even though
        // the cast (double) Long.MAX_VALUE rounds to 2^63.
        assertEquals(-1, z.compareMixed(Double.NaN, Long.MIN_VALUE));
        assertEquals(1, z.compareMixed(0x1p63, Long.MAX_VALUE));
        // Bytes compare unsigned; on a shared prefix the shorter sorts first.
        assertEquals(-1, z.compareByteStrings(bytes(0x7f), bytes(0xff)));
        // The first differing byte decides, and unsigned 0x80 beats 0x01, so the later 0 and 9 are
        // never compared; read as signed, 0x80 would be negative.
        assertEquals(1, z.compareByteStrings(bytes(0x80, 0), bytes(0x01, 9)));
        assertEquals(-1, z.compareByteStrings(bytes(1), bytes(1, 0)));
        assertEquals(1, z.compareBooleans(true, false));
        assertEquals(-1, z.compareBooleans(false, true));
        // The type witness fixes the comparator to Strings, and "Benin" must come before "Togo" in
        // natural order.
        assertTrue(z.<String>comparator().compare("Benin", "Togo") < 0);
    }

    @Test
    public void hexIsTwoLowercaseDigitsPerByte() {
        // Each byte becomes two lowercase hex digits with a leading zero kept, and an empty string
        // gives an empty result.
        assertEquals("0aaf00ff", z.toDebugString(bytes(10, 175, 0, 255)));
        assertEquals("", z.toDebugString(ByteString.EMPTY));
    }

    @Test
    public void grpcErrorsBecomeFirestoreExceptionsWithTheirCode() {
        // Both the checked StatusException and the unchecked StatusRuntimeException must map to
        // the same code, and the status description must appear in the message.
        FirebaseFirestoreException e = (FirebaseFirestoreException) z.convertStatusException(new StatusException(Status.NOT_FOUND.withDescription("missing")));
        assertEquals(Code.NOT_FOUND, e.getCode());
        assertTrue(e.getMessage(), e.getMessage().contains("missing"));
        e = (FirebaseFirestoreException) z.convertStatusException(new StatusRuntimeException(Status.PERMISSION_DENIED));
        assertEquals(Code.PERMISSION_DENIED, e.getCode());
        IllegalStateException other = new IllegalStateException("x");
        // An exception that is not a gRPC status must come back as the very same object, not
        // wrapped.
        assertSame(other, z.convertStatusException(other));
    }

    /**
     * Runnable::run executes the continuation on the calling thread, so the task's exception can
     * be read at once without running a looper.
     */
    private static Exception continued(Task<Void> task) {
        return task.continueWith(Runnable::run, z.voidErrorTransformer()).getException();
    }

    @Test
    public void continuationPassesSuccessAndTurnsFailuresIntoFirestoreExceptions() {
        assertTrue(Tasks.<Void>forResult(null).continueWith(Runnable::run, z.voidErrorTransformer()).isSuccessful());

        FirebaseFirestoreException denied = new FirebaseFirestoreException("no", Code.PERMISSION_DENIED);
        // A FirebaseFirestoreException must pass through as the same instance, and a gRPC status
        // must map by its code. Any other failure must be wrapped as UNKNOWN, keeping its message
        // and the original as its cause.
        assertSame(denied, continued(Tasks.<Void>forException(denied)));
        FirebaseFirestoreException aborted = (FirebaseFirestoreException) continued(Tasks.<Void>forException(new StatusException(Status.ABORTED)));
        assertEquals(Code.ABORTED, aborted.getCode());
        IllegalStateException boom = new IllegalStateException("boom");
        FirebaseFirestoreException unknown = (FirebaseFirestoreException) continued(Tasks.<Void>forException(boom));
        assertEquals(Code.UNKNOWN, unknown.getCode());
        assertEquals("boom", unknown.getMessage());
        assertSame(boom, unknown.getCause());
    }

    @Test
    public void rethrowHappensOnTheMainLooperLater() {
        IllegalStateException boom = new IllegalStateException("boom");
        // The call must not throw at once. The same exception instance should surface only when
        // the main looper runs its queued work.
        z.crashMainThread(boom);
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail();
        } catch (IllegalStateException e) {
            assertSame(boom, e);
        }
    }
}
