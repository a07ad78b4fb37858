package com.google.firebase.firestore.r0;

// Beside z: the runnable that rethrows an exception on the main thread.
class x {
   static Runnable a(final RuntimeException exception) {
      return new Runnable() {
         @Override
         public void run() {
            z.access$000(exception);
         }
      };
   }
}
