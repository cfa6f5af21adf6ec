package com.maverick.saar;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewStoreGetter extends Lambda implements Function0 {
   @Override
   public Object invoke() {
      ViewModelStore store = this.activity.getViewModelStore();
      return store;
   }

   public ViewStoreGetter(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   public final ComponentActivity activity;
}
