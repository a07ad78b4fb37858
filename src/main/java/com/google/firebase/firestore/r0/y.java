package com.google.firebase.firestore.r0;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

// Beside z: the continuation that hands a task to z.
class y {
   static Continuation<Void, Void> b() {
      return new Continuation<Void, Void>() {
         @Override
         public Void then(Task<Void> task) {
            return z.access$100(task);
         }
      };
   }
}
