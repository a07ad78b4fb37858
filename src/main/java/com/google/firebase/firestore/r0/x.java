package com.google.firebase.firestore.r0;

// Stands in for the missing class beside z: the runnable that rethrows on the main thread.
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
