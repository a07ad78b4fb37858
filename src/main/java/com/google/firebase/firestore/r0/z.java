/*
 * Shared helpers for the Firestore client: random 20-character ids, orderings for booleans,
 * unsigned byte strings, ints, longs, doubles and mixed double/long pairs, conversion of gRPC
 * status failures into FirebaseFirestoreException, and hex rendering of bytes. On the error path,
 * voidErrorTransformer hands out voidErrorResult as a Task continuation, which calls
 * convertStatusException, which in turn calls exceptionFromStatus. crashMainThread posts rethrow
 * to the main looper. The only shared state is the SecureRandom used by autoId and two constant
 * instances built once.
 */
package com.google.firebase.firestore.r0;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.cloud.datastore.core.number.NumberComparisonHelper;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.protobuf.ByteString;

import io.grpc.Status;
import io.grpc.StatusException;
import io.grpc.StatusRuntimeException;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Random;

public class z {
   /**
    * One SecureRandom serves every autoId call.
    */
   private static final Random rand = new SecureRandom();
   /**
    * One natural-order comparator; comparator() hands it out under any element type without a
    * cast. A null first argument throws NullPointerException.
    */
   private static final Comparator COMPARABLE_COMPARATOR = new Comparator<Comparable<?>>() {
      @Override
      public int compare(Comparable first, Comparable second) {
         return first.compareTo(second);
      }
   };
   /**
    * Built once from voidErrorResult, so voidErrorTransformer returns the same instance on every
    * call.
    */
   private static final Continuation<Void, Void> VOID_ERROR_TRANSFORMER = z::voidErrorResult;

   /**
    * Appends 20 characters, each picked by nextInt(62) from a 62-character alphabet (26 upper, 26
    * lower, 10 digits), so every index 0 to 61 is valid. That gives 62^20 possible ids.
    */
   public static String autoId() {
      StringBuilder builder = new StringBuilder();

      for(int i = 0; i < 20; ++i) {
         builder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(rand.nextInt(62)));
      }

      return builder.toString();
   }

   /**
    * Returns the raw shared field as Comparator<T>, an unchecked conversion that works for any
    * Comparable type.
    */
   public static <T extends Comparable<T>> Comparator<T> comparator() {
      return COMPARABLE_COMPARATOR;
   }

   /**
    * false sorts first: compareBooleans(true, false) is 1, compareBooleans(false, true) is -1.
    */
   public static int compareBooleans(boolean first, boolean second) {
      if(first == second) {
         return 0;
      } else {
         return first?1:-1;
      }
   }

   /**
    * Lexicographic over unsigned bytes: masking with 255 makes 0x80 compare as 128 rather than
    * -128, so it sorts after 0x7F. If all shared bytes match, the shorter string sorts first, so
    * [1,2] comes before [1,2,3].
    */
   public static int compareByteStrings(ByteString left, ByteString right) {
      int min = Math.min(left.size(), right.size());

      for(int i = 0; i < min; ++i) {
         int leftByte = left.byteAt(i) & 255;
         int rightByte = right.byteAt(i) & 255;
         if(leftByte < rightByte) {
            return -1;
         }

         if(leftByte > rightByte) {
            return 1;
         }
      }

      return compareIntegers(left.size(), right.size());
   }

   public static int compareDoubles(double left, double right) {
      return NumberComparisonHelper.firestoreCompareDoubles(left, right);
   }

   /**
    * Uses comparisons rather than subtraction, so only -1, 0 or 1 come back and extreme pairs such
    * as Integer.MIN_VALUE and 1 cannot overflow.
    */
   public static int compareIntegers(int left, int right) {
      if(left < right) {
         return -1;
      } else {
         return left > right?1:0;
      }
   }

   public static int compareLongs(long left, long right) {
      return NumberComparisonHelper.compareLongs(left, right);
   }

   /**
    * Compares a double with a long through NumberComparisonHelper, so the caller converts neither
    * side first.
    */
   public static int compareMixed(double left, long right) {
      return NumberComparisonHelper.compareMixed(left, right);
   }

   /**
    * StatusException and StatusRuntimeException go through exceptionFromStatus; any other is
    * returned unchanged.
    */
   static Exception convertStatusException(Exception exception) {
      Status status;
      if(exception instanceof StatusException) {
         status = ((StatusException)exception).getStatus();
      } else {
         if(!(exception instanceof StatusRuntimeException)) {
            return exception;
         }

         status = ((StatusRuntimeException)exception).getStatus();
      }

      return exceptionFromStatus(status);
   }

   /**
    * The exception is thrown later on the main thread by the posted runnable, not in the calling
    * thread, which returns normally.
    */
   public static void crashMainThread(RuntimeException exception) {
      (new Handler(Looper.getMainLooper())).post(() -> rethrow(exception));
   }

   /**
    * The message comes from the status's own exception, the code is mapped by the status code's
    * numeric value through Code.fromValue, and that gRPC exception is kept as the cause.
    */
   public static FirebaseFirestoreException exceptionFromStatus(Status status) {
      Exception cause = status.asException();
      return new FirebaseFirestoreException(cause.getMessage(), FirebaseFirestoreException.Code.fromValue(status.getCode().value()), cause);
   }

   static void rethrow(RuntimeException exception) {
      throw exception;
   }

   static Void voidErrorResult(Task task) {
      try {
         // A successful task returns its value. Otherwise a FirebaseFirestoreException is thrown as
         // is, and anything else is wrapped in one with code UNKNOWN.
         if(task.isSuccessful()) {
            return (Void)task.getResult();
         }

         // Status-carrying gRPC failures become FirebaseFirestoreException here, so the instanceof
         // test below passes them through with their mapped code.
         Exception exception = convertStatusException(task.getException());
         if(exception instanceof FirebaseFirestoreException) {
            throw exception;
         }

         throw new FirebaseFirestoreException(exception.getMessage(), FirebaseFirestoreException.Code.UNKNOWN, exception);
      } catch (Throwable thrown) {
         // sneakyThrow lets a checked exception escape without being declared or wrapped.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Writes two lowercase hex digits per byte, high nibble first, into a builder sized exactly for
    * size * 2 characters. A byte of 10 gives "0a" and a byte of 0xFF (255 after masking) gives
    * "ff".
    */
   public static String toDebugString(ByteString bytes) {
      int size = bytes.size();
      StringBuilder builder = new StringBuilder(size * 2);

      for(int i = 0; i < size; ++i) {
         int value = bytes.byteAt(i) & 255;
         int digit = value >>> 4;
         builder.append(Character.forDigit(digit, 16));
         digit = value & 15;
         builder.append(Character.forDigit(digit, 16));
      }

      return builder.toString();
   }

   /**
    * Gives the fully qualified class name, or the text "null" for a null value.
    */
   public static String typeName(Object value) {
      return value == null?"null":value.getClass().getName();
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static Continuation<Void, Void> voidErrorTransformer() {
      return VOID_ERROR_TRANSFORMER;
   }
}
